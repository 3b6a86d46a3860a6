/*
 * Compose screens for sales returns, driven by flows from container.returns scoped to the
 * session's tenant. ReturnsScreen collects the tenant's returns and the credited total since the
 * start of the month, counts this month's returns locally, and lays out a summary followed by
 * either an empty state or the keyed list. A bottom bar with record actions appears only for roles
 * that may sell or handle money. ReturnOrderPickerScreen collects returnable orders and filters
 * them in memory by the search text. reasonColors and settlementColors map each enum value to a
 * tint/background pair.
 */
package com.raltalio.app.ui.returns

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AssignmentReturn
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.db.SalesReturn
import com.raltalio.app.core.model.ReturnReason
import com.raltalio.app.core.model.ReturnSettlement
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.formatDate
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.startOfMonth
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.EmptyState
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.components.StatusPill
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Amber100
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Blue100
import com.raltalio.app.ui.theme.Blue700
import com.raltalio.app.ui.theme.Green100
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red100
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Slate100
import com.raltalio.app.ui.theme.Slate600
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Violet100
import com.raltalio.app.ui.theme.Violet700

/** Ledger of posted returns; users who can sell or handle money get actions to record a new one. */
@Composable
fun ReturnsScreen(container: AppContainer, session: Session, onBack: () -> Unit, navigate: (String) -> Unit) {
    // With no tenant the composable returns early and draws nothing, because every query below is
    // scoped by this id.
    val tenantId = session.tenantId ?: return
    // Computed once and kept while this composable stays in composition, so the credited total and
    // the monthly count share one boundary.
    val monthStart = remember { startOfMonth() }
    // remember(tenantId) keeps the same Flow across recompositions so collection is not restarted;
    // a different tenant builds a new flow, and the list is empty until the first emission.
    val returns by remember(tenantId) { container.returns.observeReturns(tenantId) }.collectAsStateWithLifecycle(emptyList())
    // Starts at 0L until the flow first emits, so the summary shows zero rather than waiting.
    val creditedThisMonth by remember(tenantId) { container.returns.observeCreditedSince(tenantId, monthStart) }.collectAsStateWithLifecycle(0L)
    // Counted in memory from the full list with the same boundary; the comparison is inclusive, so
    // a return created exactly at monthStart counts.
    val monthReturns = returns.count { it.createdAt >= monthStart }
    // Either permission is enough to show the record actions here and to pass canRecord to the
    // empty state.
    val canRecord = session.role.canSell || session.role.canHandleMoney

    DetailScaffold(
        title = "Returns & damages",
        subtitle = "Credit notes and stock write-offs",
        onBack = onBack,
        bottomBar = {
            if (canRecord) Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) { RecordActions(navigate) }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            // The summary is always the first item, including when there are no returns.
            item { ReturnsSummary(monthReturns, creditedThisMonth, returns) }
            if (returns.isEmpty()) {
                item { EmptyReturns(canRecord, navigate) }
            } else {
                // Header and rows appear only when at least one return exists.
                item { ReturnsListHeader() }
                // Keying by id keeps each row's identity stable as the observed list reorders or
                // grows.
                items(returns, key = { it.id }) { ReturnsListItem(it, navigate) }
            }
        }
    }
}

/** One return in the ledger: ref + reason pill, reference strip, credit + restock split. */
@Composable
private fun ReturnRow(document: SalesReturn, onClick: () -> Unit) {
    // The first value is the text tint and the second the pill background, matching StatusPill's
    // argument order.
    val reasonColors = reasonColors(document.reason)
    AppCard(padding = PaddingValues(14.dp), onClick = onClick) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(document.returnNo, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.width(8.dp))
                StatusPill(document.reason.label, reasonColors.first, reasonColors.second)
                // The weighted spacer takes the leftover width, pushing the amount and chevron to
                // the row's end.
                Spacer(Modifier.weight(1f))
                Text("-${formatPaise(document.totalPaise)}", style = MaterialTheme.typography.titleSmall, color = Green700)
                Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.width(18.dp))
            }
            Spacer(Modifier.height(4.dp))
            Text(document.customerNameSnapshot, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${document.orderNo} · ${formatDate(document.createdAt)}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.weight(1f))
                Text(
                    buildString {
                        append("${document.restockQty} restocked")
                        // The damaged part is added only when positive: restockQty 3 with
                        // damagedQty 0 gives "3 restocked", and with damagedQty 2 gives "3
                        // restocked · 2 damaged".
                        if (document.damagedQty > 0) append(" · ${document.damagedQty} damaged")
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Picker for the return flow: searchable list of orders with units still returnable. */
@Composable
fun ReturnOrderPickerScreen(container: AppContainer, session: Session, onBack: () -> Unit, navigate: (String) -> Unit) {
    val tenantId = session.tenantId ?: return
    val ordersState = remember(tenantId) { container.returns.observeReturnableOrders(tenantId) }.collectAsStateWithLifecycle(emptyList())
    val orders by ordersState
    // rememberSaveable keeps the typed query across configuration changes.
    val searchState = rememberSaveable { mutableStateOf("") }
    val search by searchState
    // A blank or whitespace-only query shows every order; otherwise the trimmed query is matched
    // case-insensitively against the order number or the customer name, so " inv12 " matches an
    // order numbered "INV120".
    val filtered = if (search.isBlank()) orders
    else orders.filter {
        it.orderNo.contains(search.trim(), true) ||
            it.customerNameSnapshot.contains(search.trim(), true)
    }
    DetailScaffold(title = "Pick an invoice", subtitle = "Orders with units still returnable", onBack = onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item { with(ReturnOrderSearchItem(searchState)) { invoke() } }
            // ReturnOrderEmptyItem receives the unfiltered list, not the filtered one.
            if (filtered.isEmpty()) {
                item { with(ReturnOrderEmptyItem(ordersState)) { invoke() } }
            } else {
                // Rows are keyed by order id, and each row gets navigate to open the return flow.
                items(filtered, key = { it.id }) { order -> ReturnableOrderRow(order, navigate) }
            }
        }
    }
}

/** Tint and background colours for a return reason pill. */
fun reasonColors(reason: ReturnReason): Pair<Color, Color> = when (reason) {
    // As a when expression over an enum, this must stay exhaustive, so adding a ReturnReason value
    // fails compilation until it gets a colour pair here.
    ReturnReason.DAMAGED -> Red600 to Red100
    ReturnReason.EXPIRED -> Amber600 to Amber100
    ReturnReason.WRONG_ITEM -> Blue700 to Blue100
    ReturnReason.NOT_DELIVERED -> Violet700 to Violet100
    ReturnReason.OTHER -> Slate600 to Slate100
}

/** Tint and background colours for a settlement pill. */
fun settlementColors(settlement: ReturnSettlement): Pair<Color, Color> = when (settlement) {
    // Exhaustive in the same way: a new ReturnSettlement value needs its own tint/background pair.
    ReturnSettlement.ACCOUNT_CREDIT -> Teal700 to Teal100
    ReturnSettlement.CASH_REFUND -> Green700 to Green100
}

/** Bottom-bar action: a return starts by picking the invoice it is against. */
@Composable
private fun RecordActions(navigate: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)) {
        Button(onClick = { navigate(Routes.ReturnPickOrder) }, modifier = Modifier.fillMaxWidth()) { Text("Record return") }
    }
}

/** This month's returns and credit, with the units restocked and written off over all returns. */
@Composable
private fun ReturnsSummary(monthReturns: Int, creditedThisMonth: Long, returns: List<SalesReturn>) {
    AppCard(padding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)) {
        KeyValueRow("Returns this month", monthReturns.toString())
        KeyValueRow("Credited this month", formatPaise(creditedThisMonth), valueColor = Green700, bold = true)
        KeyValueRow("Restocked · damaged", "${returns.sumOf { it.restockQty }} · ${returns.sumOf { it.damagedQty }}")
    }
}

@Composable
private fun EmptyReturns(canRecord: Boolean, navigate: (String) -> Unit) {
    EmptyState(
        Icons.Outlined.AssignmentReturn,
        "No returns yet",
        "Goods returned against an invoice and their credit notes appear here.",
        actionLabel = if (canRecord) "Pick an invoice" else null,
        onAction = { navigate(Routes.ReturnPickOrder) },
    )
}

@Composable
private fun ReturnsListHeader() {
    SectionHeader("Credit notes")
}

@Composable
private fun ReturnsListItem(document: SalesReturn, navigate: (String) -> Unit) {
    ReturnRow(document) { navigate(Routes.salesReturn(document.id)) }
    Spacer(Modifier.height(10.dp))
}

/** One invoice with units left to return; tapping it opens the return form for that order. */
@Composable
private fun ReturnableOrderRow(order: Order, navigate: (String) -> Unit) {
    val open = remember(order, navigate) { ReturnOpenAction(navigate, order) }
    AppCard(padding = PaddingValues(14.dp), onClick = { open() }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(order.orderNo, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(order.customerNameSnapshot, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(formatDate(order.confirmedAt ?: order.placedAt), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text(formatPaise(order.totalPaise), style = MaterialTheme.typography.titleSmall)
            Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.width(18.dp))
        }
    }
    Spacer(Modifier.height(10.dp))
}
