/*
 * Builds tenant-scoped dashboard and sales-report streams by combining several DAO flows and
 * aggregating their latest lists in memory, so any upstream emission recomputes the whole result.
 * observeDashboard feeds five sources into buildDashboard and then overlays recent orders and this
 * month's collections. observeSalesReport does the same over a caller-chosen number of days. In
 * both, "sales" means CONFIRMED or DELIVERED orders, bucketed by confirmedAt, where a missing
 * timestamp is read as 0. Money is kept as Long paise throughout.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.LedgerEntry
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.core.model.DashboardStats
import com.raltalio.app.core.model.DaySales
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.core.model.TopProduct
import com.raltalio.app.core.util.dayEndExclusive
import com.raltalio.app.core.util.dayStartsForLastDays
import com.raltalio.app.core.util.daysAgo
import com.raltalio.app.core.util.startOfMonth
import com.raltalio.app.core.util.startOfToday
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/** Reactive report queries: stats are computed in memory from the DAO flows. */
class ReportRepository(private val db: AppDatabase) {

    /**
     * combine emits only after every source has emitted at least once. A null outstanding sum
     * becomes 0. Top products cover the last 30 days and are capped at 5.
     */
    fun observeDashboard(tenantId: String): Flow<DashboardData> {
        val base = combine(
            db.orderDao().observeForTenant(tenantId),
            db.customerDao().observeBalances(tenantId),
            db.productDao().observeWithStock(tenantId),
            db.ledgerDao().observeOutstanding(tenantId),
            db.orderDao().observeTopProducts(tenantId, daysAgo(30), 5),
        ) { orders, balances, stock, outstandingPaise, topProducts ->
            buildDashboard(orders, balances, stock, outstandingPaise ?: 0L, topProducts)
        }
        // Recent orders and this month's collections are merged into the computed dashboard.
        return combine(
            base,
            db.orderDao().observeRecent(tenantId, 6),
            db.ledgerDao().observeCollectionsSince(tenantId, startOfMonth()),
        ) { data, recent, collected ->
            data.copy(recentOrders = recent, collectionsThisMonthPaise = collected ?: 0L)
        }
    }

    /**
     * Pure aggregation over one snapshot of the source lists; it reads the current clock through
     * startOfToday and startOfMonth, so results shift as days pass.
     */
    private fun buildDashboard(
        orders: List<Order>,
        balances: List<CustomerBalance>,
        stock: List<StockRow>,
        outstandingPaise: Long,
        topProducts: List<TopProduct>,
    ): DashboardData {
        // Drafts and any other status are excluded from all revenue figures below.
        val sales = orders.filter { it.status == OrderStatus.CONFIRMED || it.status == OrderStatus.DELIVERED }
        val todayStart = startOfToday()
        val todayEnd = dayEndExclusive(todayStart)
        val monthStart = startOfMonth()

        // The window is half-open, so an order confirmed exactly at todayEnd counts toward the
        // next day, not today.
        fun List<Order>.window(start: Long, end: Long) =
            filter { (it.confirmedAt ?: 0L) in start until end }

        val todaySales = sales.window(todayStart, todayEnd)
        // Unlike the today window, there is no upper bound, so any confirmedAt at or after the
        // month start is counted.
        val monthSales = sales.filter { (it.confirmedAt ?: 0L) >= monthStart }

        // CONFIRMED orders are counted here as pending and also above as sales.
        val pendingOrders = orders.count { it.status == OrderStatus.DRAFT || it.status == OrderStatus.CONFIRMED }
        // A threshold of 0 turns the alert off. For example, threshold 10 with qty 10 is low.
        // Sorting ascending puts the emptiest items first, so take(4) below keeps the four most
        // depleted.
        val lowStock = stock
            .filter { it.active && it.lowStockThreshold > 0 && it.totalQty <= it.lowStockThreshold }
            .sortedBy { it.totalQty }
        // A credit limit of 0 means no credit line, so such customers are never counted as over the limit.
        val overLimit = balances.count { it.creditLimitPaise > 0L && it.outstandingPaise > it.creditLimitPaise }

        // Sales trend, last 7 days.
        val dayStarts = dayStartsForLastDays(7)
        // One bucket per day start, each with that day's revenue and order count, including days
        // with zero sales.
        val trend = dayStarts.map { start ->
            val end = dayEndExclusive(start)
            val inDay = sales.filter { (it.confirmedAt ?: 0L) in start until end }
            DaySales(start, inDay.sumOf { it.totalPaise }, inDay.size)
        }

        return DashboardData(
            stats = DashboardStats(
                todaySalesPaise = todaySales.sumOf { it.totalPaise },
                todayOrders = todaySales.size,
                monthSalesPaise = monthSales.sumOf { it.totalPaise },
                monthOrders = monthSales.size,
                outstandingPaise = outstandingPaise,
                customersOverLimit = overLimit,
                lowStockCount = lowStock.size,
                totalProducts = stock.count { it.active },
                pendingOrders = pendingOrders,
            ),
            week = trend,
            topProducts = topProducts,
            lowStock = lowStock.take(4),
        )
    }

    /**
     * Unlike the dashboard, the top products here follow the same days window as the trend.
     */
    fun observeSalesReport(tenantId: String, days: Int): Flow<SalesReport> = combine(
        db.orderDao().observeForTenant(tenantId),
        db.orderDao().observeTopProducts(tenantId, daysAgo(days.toLong()), 5),
        db.customerDao().observeBalances(tenantId),
    ) { orders, topProducts, balances ->
        val sales = orders.filter { it.status == OrderStatus.CONFIRMED || it.status == OrderStatus.DELIVERED }
        val dayStarts = dayStartsForLastDays(days)
        // If dayStarts is empty, windowStart falls back to 0. Every sale then lands in inWindow
        // while the trend stays empty, so the totals no longer match the day buckets.
        val windowStart = dayStarts.firstOrNull() ?: 0L
        val inWindow = sales.filter { (it.confirmedAt ?: 0L) >= windowStart }
        val trend = dayStarts.map { start ->
            val end = dayEndExclusive(start)
            val dayOrders = inWindow.filter { (it.confirmedAt ?: 0L) in start until end }
            DaySales(start, dayOrders.sumOf { it.totalPaise }, dayOrders.size)
        }
        // Each route row counts all of its customers, zero balances included, and routes are
        // ordered by summed outstanding, largest first.
        val byRoute = balances.groupBy { it.route }
            .map { (route, rows) ->
                RouteOutstanding(route, rows.sumOf { it.outstandingPaise }, rows.size)
            }
            .sortedByDescending { it.outstandingPaise }

        SalesReport(
            days = trend,
            totalPaise = inWindow.sumOf { it.totalPaise },
            orderCount = inWindow.size,
            topProducts = topProducts,
            routes = byRoute,
        )
    }

    /**
     * Returns up to 10 products, twice the limit used by the dashboard and the sales report.
     */
    fun observeTopProducts(tenantId: String, days: Int = 30): Flow<List<TopProduct>> =
        db.orderDao().observeTopProducts(tenantId, daysAgo(days.toLong()), 10)

    /**
     * Zero balances are dropped. Negative balances remain and sort last.
     */
    fun observeOutstandingCustomers(tenantId: String): Flow<List<CustomerBalance>> =
        db.customerDao().observeBalances(tenantId).map { rows ->
            rows.filter { it.outstandingPaise != 0L }.sortedByDescending { it.outstandingPaise }
        }

    fun observeLedgerEntries(tenantId: String): Flow<List<LedgerEntry>> =
        db.ledgerDao().observeRecentForTenant(tenantId)
}
