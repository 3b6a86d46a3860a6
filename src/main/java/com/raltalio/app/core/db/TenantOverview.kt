package com.raltalio.app.core.db

/**
 * One row of the platform console's tenant list: the business plus its plan price,
 * product/user counts, and this month's order count.
 */
data class TenantOverview(
    val tenantId: String,
    val name: String,
    val code: String,
    val status: String,
    val planCode: String,
    val ownerName: String,
    val phone: String,
    val createdAt: Long,
    val trialEndsAt: Long?,
    val products: Int,
    val users: Int,
    val ordersThisMonth: Int,
    val mrrPaise: Long,
)
