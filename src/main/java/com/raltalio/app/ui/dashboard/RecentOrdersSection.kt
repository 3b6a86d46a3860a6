/*
 * Builds the dashboard's recent-orders block. A header always offers "View all", then comes either
 * an empty-state card or one tappable row per order. Each row's right column shows either the
 * credited-back amount or the order status. Which one depends on a per-order credit map held in
 * its own `State`. Both `data` and `creditsByOrder` are read through `.value`, so a change to
 * either recomposes the rows.
 */
package com.raltalio.app.ui.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.repo.DashboardData
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.relativeTime
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.EmptyState
import com.raltalio.app.ui.components.OrderStatusPill
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.components.SectionHeader

/**
 * "Recent orders" section with a View all action, followed by an in-card
 * empty state or the recent orders list.
 */
@Composable
internal fun RecentOrdersSection(
    navigate: (String) -> Unit,
    data: State<DashboardData>,
    creditsByOrder: State<Map<String, Long>>,
) {
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
        SectionHeader(
            title = "Recent orders",
            actionLabel = "View all",
            onAction = { navigate("orders") },
        )
        // The empty card appears only when `recentOrders` is empty. Any non-empty list goes to
        // `RecentOrdersList`, whose rows use the smaller vertical padding.
        if (data.value.recentOrders.isEmpty()) {
            com.raltalio.app.ui.components.AppCard(contentPadding = PaddingValues(14.dp)) {
                EmptyState(
                    icon = Icons.Outlined.Receipt,
                    title = "No orders yet",
                    description = "Sales you record show up here.",
                )
            }
        } else {
            com.raltalio.app.ui.components.AppCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)) {
                RecentOrdersList(data = data, navigate = navigate, creditsByOrder = creditsByOrder)
            }
        }
    }
}

/** Recent orders, newest first; an order with returns shows the amount credited back. */
@Composable
private fun RecentOrdersList(
    data: State<DashboardData>,
    navigate: (String) -> Unit,
    creditsByOrder: State<Map<String, Long>>,
) {
    // The index is kept only so dividers can be placed between rows.
    data.value.recentOrders.forEachIndexed { idx, order ->
        Row(
            Modifier.fillMaxWidth().clickable { navigate(Routes.order(order.id)) }.padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives this column all width left over after the right column has measured
            // its content.
            Column(Modifier.weight(1f)) {
                // The customer name is clipped to one line so long names don't push the row
                // taller.
                Text(order.customerNameSnapshot, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
                Text(
                    "${order.orderNo} · ${relativeTime(order.placedAt)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The right-hand column is end-aligned so amounts line up on the row's trailing edge.
            Column(horizontalAlignment = Alignment.End) {
                Text(formatPaise(order.totalPaise), style = MaterialTheme.typography.labelLarge)
                // Orders with no entry in the credit map count as zero credit, so they fall
                // through to the status pill.
                val credit = creditsByOrder.value[order.id] ?: 0L
                // A positive credit replaces the status pill with the returned amount. For
                // example, a credit of 5000 paise shows as that formatted amount followed by
                // "returned".
                if (credit > 0) Text("${formatPaise(credit)} returned", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                else OrderStatusPill(order.status)
            }
        }
        // A divider follows every row except the last. With three orders, `lastIndex` is 2, so
        // dividers appear after rows 0 and 1 only.
        if (idx != data.value.recentOrders.lastIndex) DividerLine()
    }
}
