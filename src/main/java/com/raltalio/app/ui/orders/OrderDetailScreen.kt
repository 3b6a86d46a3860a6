/*
 * Shows one sales order, with its lines, money totals, returns, warehouse and a progress timeline,
 * and offers the actions the signed-in role may take at the order's current status.
 * OrderDetailScreen collects several flows from the container's sales, returns and catalog
 * services and works out from them the amount due and the flags that pick which buttons appear.
 * Confirming and delivering run through confirmOrder and deliver on the screen's coroutine scope
 * and report back only through busy, error and credit-override state, so the screen changes only
 * when the observed flows emit again. The private composables below draw the banner, timeline and
 * list rows, and ListTone cycles their colours by position.
 */
package com.raltalio.app.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.asActor
import com.raltalio.app.documents.invoicePdf
import com.raltalio.app.documents.ShareSalesPdfButton
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Blue100
import com.raltalio.app.ui.theme.Blue700
import com.raltalio.app.ui.theme.Amber100
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Violet100
import com.raltalio.app.ui.theme.Violet700
import com.raltalio.app.ui.theme.Green100
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red100
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Slate100
import com.raltalio.app.ui.theme.Slate600
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun OrderDetailScreen(
    container: AppContainer,
    session: Session,
    orderId: String,
    onBack: () -> Unit,
    navigate: (String) -> Unit,
) {
    // With no tenant on the session the screen draws nothing at all; every query and action below
    // needs tenantId.
    val tenantId = session.tenantId ?: return
    // Each flow is remembered under its key, so it is created again only when orderId or tenantId
    // changes, not on every recomposition. Until the first emission the screen uses the initial
    // values given here: null for the order and empty lists for the rest.
    val order by remember(orderId) { container.sales.observeOrder(orderId) }.collectAsStateWithLifecycle(null)
    val items by remember(orderId) { container.sales.observeOrderItems(orderId) }.collectAsStateWithLifecycle(emptyList())
    val returns by remember(orderId) { container.returns.observeReturnsForOrder(orderId) }.collectAsStateWithLifecycle(emptyList())
    val returnedByItem by remember(orderId) { container.returns.observeReturnedByItem(orderId) }.collectAsStateWithLifecycle(emptyList())
    val warehouses by remember(tenantId) { container.catalog.observeWarehouses(tenantId) }.collectAsStateWithLifecycle(emptyList())
    val scope = rememberCoroutineScope()
    // busyState and errorState are held as MutableState objects, not only as delegates, because
    // cancelOrder is handed the objects themselves while this screen reads and writes them through
    // busy and error.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    var confirmCancel by remember { mutableStateOf(false) }
    var overrideMessage by remember { mutableStateOf<String?>(null) }
    // While the order has not loaded, the screen shows only a centred spinner and returns early,
    // so everything below can treat current as non-null.
    val current = order ?: run { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }; return }

    // Returned goods are credited against what is still owed.
    val returnedCredit = returns.sumOf { it.totalPaise }
    // netDue can go below zero once returns exceed what is unpaid. For example, total 10000, paid
    // 4000 and returns 7000 give netDue -1000, and due is clamped to 0.
    val netDue = current.totalPaise - current.paidPaise - returnedCredit
    val due = netDue.coerceAtLeast(0L)
    // Each flag pairs an order status with a role permission; the bottom bar and the list items
    // below appear only when their flag is true.
    val canConfirm = current.status == OrderStatus.DRAFT && session.role.canConfirmOrders
    // Delivery is offered only from CONFIRMED, and either selling or stock-handling rights are
    // enough.
    val canDeliver = current.status == OrderStatus.CONFIRMED && (session.role.canSell || session.role.canHandleStock)
    // Without confirm rights, a seller may cancel only their own draft.
    val canCancel = (current.status == OrderStatus.DRAFT || current.status == OrderStatus.CONFIRMED) &&
        returns.isEmpty() &&
        (session.role.canConfirmOrders ||
            (session.role.canSell && current.status == OrderStatus.DRAFT && current.salesRepId == session.userId))
    // canPay uses the clamped due, so in the example above (due 0) no Record payment button
    // appears. Drafts and cancelled orders never take payments.
    val canPay = current.status != OrderStatus.CANCELLED && current.status != OrderStatus.DRAFT && due > 0 && session.role.canHandleMoney
    // Maps each order item id to the quantity already returned; if an id appears twice, associate
    // keeps the later entry.
    val returnedByItemMap = returnedByItem.associate { it.orderItemId to it.qty }
    // Returns stay open while at least one line has units left. A line with qty 5 and 3 returned
    // still counts; once every line is fully returned, canReturn is false.
    val canReturn = (current.status == OrderStatus.CONFIRMED || current.status == OrderStatus.DELIVERED) &&
        items.any { (returnedByItemMap[it.id] ?: 0) < it.qty } &&
        (session.role.canSell || session.role.canHandleMoney)
    // Falls back to a generic label when the warehouse list has not loaded or holds no matching
    // id.
    val warehouseName = warehouses.firstOrNull { it.id == current.warehouseId }?.name ?: "Warehouse"

    DetailScaffold(
        current.orderNo,
        subtitle = current.customerNameSnapshot,
        onBack = onBack,
        topContent = {
            if (current.tenantId == tenantId && items.isNotEmpty() &&
                (current.status == OrderStatus.CONFIRMED || current.status == OrderStatus.DELIVERED)) {
                ShareSalesPdfButton(container, tenantId, invoicePdf(current, items))
            }
        },
        bottomBar = {
            if (canConfirm || canDeliver || canPay) {
                Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
                    Row(modifier = Modifier.padding(16.dp)) {
                        // Confirm and Mark delivered are disabled while busy, so a second tap
                        // cannot start a second call. Record payment only navigates, so busy does
                        // not gate it.
                        if (canConfirm) TextButton(enabled = !busy, onClick = { confirmOrder(scope, container, tenantId, orderId, session, { busy = it }, { overrideMessage = it }, { error = it }, override = false) }) { Text("Confirm") }
                        if (canDeliver) TextButton(enabled = !busy, onClick = { deliver(scope, container, tenantId, orderId, session, { busy = it }, { error = it }) }) { Text("Mark delivered") }
                        if (canPay) TextButton(onClick = { navigate(Routes.paymentForOrder(current.customerId, orderId)) }) { Text("Record payment") }
                    }
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item {
                Text(current.orderNo, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(bottom = 10.dp))
                // The second argument is used only in the DRAFT banner, where it selects the text
                // telling the user they may confirm.
                StatusBanner(current.status, current.status == OrderStatus.DRAFT && session.role.canConfirmOrders)
                Spacer(Modifier.height(12.dp))
            }

            item {
                SectionHeader("Lines")
                // All lines are composed inside one lazy item, so long orders are not split up
                // lazily line by line. The index picks a rotating tone.
                items.forEachIndexed { idx, line ->
                    DocumentLine(
                        name = line.productName,
                        meta = "${line.qty} × ${formatPaise(line.unitPricePaise)}",
                        tax = "VAT ${line.taxPercent}%",
                        total = formatPaise(line.lineTotalPaise),
                        tone = ListTone.of(idx),
                    )
                    Spacer(Modifier.height(8.dp))
                }
            }

            item {
                KeyValueRow("Total", formatPaise(current.totalPaise))
                KeyValueRow("Paid", formatPaise(current.paidPaise))
                // The Returned row is shown only when returns have a positive total.
                if (returnedCredit > 0) KeyValueRow("Returned", formatPaise(returnedCredit))
                // Balance shows the unclamped netDue, so it may read negative when returns exceed
                // the unpaid amount.
                KeyValueRow("Balance", formatPaise(netDue))
            }

            item { KeyValueRow("Warehouse", warehouseName) }
            if (returns.isNotEmpty()) {
                item {
                    SectionHeader("Returns")
                    returns.forEachIndexed { idx, r ->
                        EntityListRow(
                            title = "Return ${r.returnNo}",
                            subtitle = formatPaise(r.totalPaise),
                            leadingInitial = "R",
                            tone = ListTone.of(idx),
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }

            // The return button and the all-returned note are alternatives. The note shows only
            // when returns exist and the button is not offered.
            if (canReturn) {
                item {
                    Spacer(Modifier.height(12.dp))
                    TextButton(onClick = { navigate(Routes.returnFor(orderId)) }) { Text("Return items") }
                }
            } else if (returns.isNotEmpty()) {
                item { Text("All items on this order have been returned.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }

            item {
                Spacer(Modifier.height(12.dp))
                // DELIVERED also counts as confirmed, so a delivered order shows both later steps
                // as done.
                val confirmed = current.status == OrderStatus.CONFIRMED || current.status == OrderStatus.DELIVERED
                val delivered = current.status == OrderStatus.DELIVERED
                // The first step is always done, because a loaded order has already been saved.
                TimelineStep("Order saved", "Done", done = true)
                TimelineStep("Confirmed & invoiced", if (confirmed) "Done" else "Pending", done = confirmed)
                TimelineStep("Delivered", if (delivered) "Done" else "Pending", done = delivered, last = true)
            }
            // Tapping cancel only opens the confirmation dialog below; nothing is cancelled until
            // the user agrees there.
            if (canCancel) item { TextButton(onClick = { confirmCancel = true }) { Text("Cancel order", color = MaterialTheme.colorScheme.error) } }
        }
    }

    // The dialog flag is cleared before cancelOrder starts, so the dialog closes at once and is
    // not shown again while the call runs.
    if (confirmCancel) {
        AlertDialog(
            onDismissRequest = { confirmCancel = false },
            title = { Text("Cancel ${current.orderNo}?") },
            text = { Text("This order will be closed.") },
            dismissButton = { TextButton(onClick = { confirmCancel = false }) { Text("No") } },
            confirmButton = {
                TextButton(onClick = {
                    confirmCancel = false
                    scope.launch { cancelOrder(container, tenantId, orderId, session, busyState, errorState) }
                }) { Text("Yes, cancel") }
            },
        )
    }
    // A non-null overrideMessage comes from confirmOrder when a tenant admin hits a credit
    // failure. Override clears the message first and then retries with override = true.
    overrideMessage?.let { msg ->
        AlertDialog(
            onDismissRequest = { overrideMessage = null },
            title = { Text("Credit limit exceeded") },
            text = { Text("$msg\n\nAs an admin you can override the limit and invoice this order anyway.") },
            dismissButton = { TextButton(onClick = { overrideMessage = null }) { Text("Cancel") } },
            confirmButton = { TextButton(onClick = { overrideMessage = null; confirmOrder(scope, container, tenantId, orderId, session, { busy = it }, { overrideMessage = it }, { error = it }, override = true) }) { Text("Override") } },
        )
    }
    // Any error set by an action is shown in a single dialog until the user dismisses it.
    error?.let { msg -> AlertDialog(onDismissRequest = { error = null }, title = { Text("Something went wrong") }, text = { Text(msg) }, confirmButton = { TextButton(onClick = { error = null }) { Text("OK") } }) }
}

/**
 * Calls the sales service's confirmOrder in the given scope and passes its outcome to the caller's
 * callbacks. Success sets no state here; any change reaches the screen only through the order
 * flows it observes.
 */
private fun confirmOrder(
    scope: CoroutineScope,
    container: AppContainer,
    tenantId: String,
    orderId: String,
    session: Session,
    setBusy: (Boolean) -> Unit,
    onCreditBlocked: (String?) -> Unit,
    onError: (String?) -> Unit,
    override: Boolean,
) {
    scope.launch {
        setBusy(true)
        val result = container.sales.confirmOrder(tenantId, orderId, session.asActor(), override)
        // Busy is cleared before the result is inspected, so the buttons come back on both success
        // and failure.
        setBusy(false)
        result.onFailure {
            val msg = it.message ?: "Could not confirm order"
            // A credit-related failure goes to the override dialog only for a tenant admin on a
            // first attempt. When override is already true, it goes to the error dialog instead,
            // so the override prompt cannot loop.
            if (!override && msg.contains("credit", ignoreCase = true) && session.role.isTenantAdmin) onCreditBlocked(msg)
            else onError(msg)
        }
    }
}

/**
 * Same pattern as confirmOrder for marking delivered, but every failure goes straight to onError.
 */
private fun deliver(
    scope: CoroutineScope,
    container: AppContainer,
    tenantId: String,
    orderId: String,
    session: Session,
    setBusy: (Boolean) -> Unit,
    onError: (String?) -> Unit,
) {
    scope.launch {
        setBusy(true)
        val result = container.sales.markDelivered(tenantId, orderId, session.asActor())
        setBusy(false)
        result.onFailure { onError(it.message ?: "Could not mark delivered") }
    }
}

@Composable
private fun StatusBanner(status: OrderStatus, canConfirm: Boolean) {
    // The when is an expression, so it must cover every OrderStatus value; each branch gives an
    // icon, a tint, a background, a title and body text.
    val spec = when (status) {
        OrderStatus.DRAFT -> BannerSpec(
            Icons.Outlined.EditNote, Slate600, Slate100,
            "Awaiting office review",
            if (canConfirm) "Confirm to check stock and credit and post the invoice."
            else "Saved on this device. An owner or admin can confirm this order.",
        )
        OrderStatus.CONFIRMED -> BannerSpec(Icons.Outlined.ReceiptLong, Blue700, Blue100, "Confirmed & invoiced", "Stock has been deducted and the invoice posted to the party ledger.")
        OrderStatus.DELIVERED -> BannerSpec(Icons.Outlined.LocalShipping, Green700, Green100, "Delivered", "The order is complete. Outstanding follows the party payment.")
        OrderStatus.CANCELLED -> BannerSpec(Icons.Outlined.Close, Red600, Red100, "Cancelled", "This order is closed.")
    }
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = spec.background) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.Top) {
            Icon(spec.icon, null, modifier = Modifier.size(20.dp), tint = spec.tint)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(spec.title, style = MaterialTheme.typography.titleSmall, color = spec.tint)
                Spacer(Modifier.height(2.dp))
                // The body text reuses the banner tint at 85% alpha, so it reads one step quieter
                // than the title.
                Text(spec.body, style = MaterialTheme.typography.bodySmall, color = spec.tint.copy(alpha = 0.85f))
            }
        }
    }
}

/**
 * caption is "Done" or "Pending". The last step draws
 * no connector below it.
 */
@Composable
private fun TimelineStep(title: String, caption: String, done: Boolean, last: Boolean = false) {
    Row {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier.size(14.dp).clip(CircleShape).background(if (done) Green700 else MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                if (done) Icon(Icons.Outlined.CheckCircle, null, modifier = Modifier.size(10.dp), tint = Color.White)
            }
            // The connector under a step takes this step's done colour and is left out for the
            // last step, so the line stops at the final dot.
            if (!last) Box(Modifier.width(2.dp).height(34.dp).background(if (done) Green100 else MaterialTheme.colorScheme.surfaceVariant))
        }
        Spacer(Modifier.width(12.dp))
        // The bottom padding keeps the text spaced in step with the 34 dp connector; the last step
        // needs none.
        Column(modifier = Modifier.padding(bottom = if (last) 0.dp else 14.dp)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, color = if (done) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant)
            Text(caption, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Tint and background for list rows, cycling by position. */
private enum class ListTone(val tint: Color, val background: Color) {
    TEAL(Teal700, Teal100), BLUE(Blue700, Blue100), VIOLET(Violet700, Violet100), AMBER(Amber600, Amber100);

    companion object {
        /**
         * floorMod keeps any index, even a negative one, inside the four entries: of(5) gives BLUE
         * and of(-1) gives AMBER.
         */
        fun of(index: Int) = entries[Math.floorMod(index, entries.size)]
    }
}

/** One document line: name, quantity × price, VAT and the line total. */
@Composable
private fun DocumentLine(name: String, meta: String, tax: String, total: String, tone: ListTone) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(tone.background), contentAlignment = Alignment.Center) {
            // The badge shows the name's first character in upper case; an empty name leaves the
            // badge blank.
            Text(name.take(1).uppercase(), color = tone.tint, style = MaterialTheme.typography.titleSmall)
        }
        Spacer(Modifier.width(10.dp))
        // The weighted column takes the spare width, which pushes the total to the row's end edge.
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.bodyMedium)
            Text("$meta · $tax", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(total, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A linked record (e.g. a return) with a round initial. */
@Composable
private fun EntityListRow(title: String, subtitle: String, leadingInitial: String, tone: ListTone) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Unlike DocumentLine's rounded square, this badge is a circle, and its letter is supplied
        // by the caller instead of taken from the title.
        Box(Modifier.size(34.dp).clip(CircleShape).background(tone.background), contentAlignment = Alignment.Center) {
            Text(leadingInitial, color = tone.tint, style = MaterialTheme.typography.titleSmall)
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
