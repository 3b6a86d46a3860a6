package com.raltalio.app.core.repo

import com.raltalio.app.core.model.DaySales
import com.raltalio.app.core.model.TopProduct

/**
 * The Manager's Sales Report: per-day figures, totals, top products and outstanding credit per
 * route. All money is Paise.
 */
data class SalesReport(
    val days: List<DaySales> = emptyList(),
    /** Total billed value in the window. */
    val totalPaise: Long = 0,
    val orderCount: Int = 0,
    /** Best-selling products in the window. */
    val topProducts: List<TopProduct> = emptyList(),
    /** Outstanding credit aggregated per route. */
    val routes: List<RouteOutstanding> = emptyList(),
)
