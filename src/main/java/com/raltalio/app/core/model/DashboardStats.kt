/*
 * Dashboard figures, with money totals in paise and the rest as counts. Every field defaults to
 * zero, so DashboardStats() is an empty dashboard.
 */
package com.raltalio.app.core.model

data class DashboardStats(
    val todaySalesPaise: Long = 0,
    val todayOrders: Int = 0,
    val monthSalesPaise: Long = 0,
    val monthOrders: Int = 0,
    val outstandingPaise: Long = 0,
    val customersOverLimit: Int = 0,
    val lowStockCount: Int = 0,
    val totalProducts: Int = 0,
    val pendingOrders: Int = 0,
)
