/*
 * Bundles everything a dashboard shows into one immutable value. Each field defaults to empty or
 * zero, so DashboardData() serves as a blank starting state.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.db.Order
import com.raltalio.app.core.model.DashboardStats
import com.raltalio.app.core.model.DaySales
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.core.model.TopProduct

data class DashboardData(
    val stats: DashboardStats = DashboardStats(),
    val week: List<DaySales> = emptyList(),
    val topProducts: List<TopProduct> = emptyList(),
    val recentOrders: List<Order> = emptyList(),
    val lowStock: List<StockRow> = emptyList(),
    val collectionsThisMonthPaise: Long = 0L,
)
