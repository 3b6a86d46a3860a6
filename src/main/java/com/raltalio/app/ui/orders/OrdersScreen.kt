/*
 * Shows the signed-in tenant's orders as a lazy list. The list is headed by an order count and the
 * summed total, with a new-order button for roles that can sell. Orders come from a flow that is
 * collected with lifecycle awareness. Each row reports a route through onNavigate, so the caller
 * performs the actual navigation. The session's tenantId gates the whole screen.
 */
package com.raltalio.app.ui.orders

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.formatDateTime
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.NoResultsEmpty
import com.raltalio.app.ui.components.OrderStatusPill
import com.raltalio.app.ui.components.PageHeader
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Teal700

/** The workspace's orders, newest first; a tap opens the order. */
@Composable
fun OrdersScreen(container: AppContainer, session: Session, onNavigate: (String) -> Unit) {
    // With no tenant the composable returns before emitting anything, so the screen is blank
    // rather than showing an empty list.
    val tenantId = session.tenantId ?: return
    // remember keyed on tenantId keeps the same flow across recompositions and builds a new one
    // only when the tenant changes. emptyList() is shown until the first emission, so the header
    // briefly reads "0 orders".
    val orders by remember(tenantId) { container.sales.observeOrders(tenantId) }.collectAsStateWithLifecycle(emptyList())

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
        item {
            // The caption sums totalPaise over every loaded order. For example, orders of 15000
            // and 2500 paise give formatPaise(17500).
            PageHeader(
                title = "Orders",
                caption = "${orders.size} orders · ${formatPaise(orders.sumOf { it.totalPaise })}",
                actions = {
                    if (session.role.canSell) {
                        // The add button is shown only when session.role.canSell is true; other
                        // roles see the header with no actions.
                        IconButton(onClick = { onNavigate(Routes.OrderNew) }) { Icon(Icons.Rounded.Add, "New order", tint = Teal700) }
                    }
                },
            )
        }
        // The empty state takes the place of the rows and is a single item, so the header stays
        // above it.
        if (orders.isEmpty()) {
            item { NoResultsEmpty(true, "No orders yet", "Orders you create appear here.") }
        } else {
            // Rows are keyed by order id so row state follows the order when the list changes. Ids
            // must be unique, because LazyColumn throws on duplicate keys.
            items(orders, key = { it.id }) { order -> OrderListRow(order) { onNavigate(Routes.order(order.id)) } }
        }
    }
}

/**
 * Draws one order as a tappable card, with the number, customer and time on the left and the
 * amount and status on the right.
 */
@Composable
private fun OrderListRow(order: Order, onClick: () -> Unit) {
    Column(Modifier.padding(horizontal = 20.dp, vertical = 5.dp)) {
        AppCard(onClick = onClick, contentPadding = PaddingValues(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives this column the leftover width, so the amount column stays at
                // the right edge. The one-line ellipsis cuts long customer names instead of
                // pushing the amount aside.
                Column(Modifier.weight(1f)) {
                    Text("${order.orderNo} · ${order.customerNameSnapshot}", style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(formatDateTime(order.placedAt), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(formatPaise(order.totalPaise), style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(4.dp))
                    OrderStatusPill(order.status)
                }
            }
        }
    }
}
