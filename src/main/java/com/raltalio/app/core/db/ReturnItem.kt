package com.raltalio.app.core.db

/**
 * One returned order line; money fields are whole paise held as Long.
 */
data class ReturnItem(
    val id: String,
    val returnId: String,
    val orderId: String,
    val orderItemId: String,
    val tenantId: String,
    val productId: String,
    val productName: String,
    val sku: String,
    val qty: Int,
    val restockQty: Int,
    val damagedQty: Int,
    val unitPricePaise: Long,
    val taxPercent: Int,
    val creditPaise: Long,
)
