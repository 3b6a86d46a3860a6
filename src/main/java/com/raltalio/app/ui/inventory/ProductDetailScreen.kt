/*
 * Shows one product's stock, pricing and recent movements, and lets permitted roles edit it,
 * record stock in, or set a counted quantity for a warehouse. ProductDetailScreen collects several
 * catalog flows keyed by product and tenant. It derives the total quantity, a low-stock flag and
 * the margin, then lays them out as cards in a scaffolded LazyColumn. The adjustment dialog only
 * gathers a warehouse, a quantity and a reason. The screen then launches adjustStock on its
 * remembered scope and hands it the dialog's visibility, busy and error states. A non-null error
 * raises a separate alert until it is dismissed.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.db.Product
import com.raltalio.app.core.db.WarehouseStock
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.InfoValue
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Teal700
import kotlinx.coroutines.launch

/**
 * Draws nothing and returns early when the session has no tenant or the product has not been
 * loaded yet.
 */
@Composable
fun ProductDetailScreen(
    container: AppContainer,
    session: Session,
    productId: String,
    onBack: () -> Unit,
    navigate: (String) -> Unit,
) {
    // Returning here, before any remember call, keeps the tenant-keyed flows below from being
    // built with a null tenant.
    val tenantId = session.tenantId ?: run { return }
    val scope = rememberCoroutineScope()

    // Each flow is remembered under its ids, so collection restarts only when an id changes rather
    // than on every recomposition; the null initial value keeps the screen blank until the first
    // emission.
    val productState by remember(productId) { container.catalog.observeProduct(productId) }
        .collectAsStateWithLifecycle(initialValue = null)
    val stockRow by remember(productId, tenantId) { container.catalog.observeStockRow(productId, tenantId) }
        .collectAsStateWithLifecycle(initialValue = null)
    // Kept as a State object because ProductStockContent receives the State itself, while the
    // delegate below reads the current list for this screen's own use.
    val warehouseStockState = remember(productId) { container.catalog.observeWarehouseStock(productId) }
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val warehouseStock by warehouseStockState
    // Left as a State and passed unread to RecentMovementsItem.
    val movements = remember(productId) { container.catalog.observeProductMovements(productId) }
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val warehouses by remember(tenantId) { container.catalog.observeWarehouses(tenantId) }
        .collectAsStateWithLifecycle(initialValue = emptyList())

    // These are held as MutableState objects so they can be passed to adjustStock, which runs in a
    // coroutine outside composition; the delegated variables below read and write the same states.
    val showAdjustState = remember { mutableStateOf(false) }
    val adjustingState = remember { mutableStateOf(false) }
    val adjustErrorState = remember { mutableStateOf<String?>(null) }
    var showAdjust by showAdjustState
    val adjusting by adjustingState
    var adjustError by adjustErrorState

    // All remember calls sit above this return, so they run on every pass whether or not the
    // product has arrived.
    val product = productState ?: return

    // Without an aggregated stock row, fall back to summing the per-warehouse quantities.
    val totalQty = stockRow?.totalQty ?: warehouseStock.sumOf { it.qty }
    // A threshold of zero or less disables the flag; the test is inclusive, so threshold 10 with
    // 10 on hand counts as low.
    val isLow = product.lowStockThreshold > 0 && totalQty <= product.lowStockThreshold
    // Integer percent of MRP, truncated: MRP 1000 and trade price 755 give 245 * 100 / 1000 = 24.
    // A trade price above MRP gives a negative value, and an MRP of zero or less shows 0 instead
    // of dividing.
    val marginPercent = if (product.mrpPaise > 0) {
        ((product.mrpPaise - product.tradePricePaise) * 100 / product.mrpPaise)
    } else {
        0L
    }

    DetailScaffold(
        title = product.name,
        subtitle = "${product.sku} · ${product.category}",
        onBack = onBack,
        actions = {
            if (session.role.canManageCatalog) {
                IconButton(onClick = { navigate(Routes.productEdit(productId)) }) {
                    Icon(Icons.Outlined.Edit, contentDescription = "Edit product")
                }
            }
        },
        bottomBar = {
            if (session.role.canHandleStock || session.role.canManageCatalog) {
                // The bar appears for stock or catalog roles, and ProductDetailActions further
                // limits Stock in to stock handlers.
                Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
                    ProductDetailActions(
                        session = session,
                        navigate = navigate,
                        productId = productId,
                        onAdjust = { showAdjust = true },
                    )
                }
            }
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad),
            contentPadding = PaddingValues(
                start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp,
            ),
        ) {
            item {
                // The summary card turns amber when the product is low on stock, teal otherwise.
                AppCard(containerColor = if (isLow) Amber600 else Teal700, border = null) {
                    ProductStockContent(totalQty, product, isLow, warehouseStockState)
                }
            }
            item { MarginInfo(product, marginPercent) }
            item { WarehouseStockList(warehouseStock, product) }
            item { RecentMovementsItem(navigate, movements) }
        }
    }

    // The adjustment sets the absolute quantity the user counted for the chosen warehouse.
    if (showAdjust) {
        // Chips come from every tenant warehouse, including ones with no stock row; those have no
        // map entry and the dialog treats them as 0.
        val warehouseOptions = warehouses.map { it.id to it.name }
        val currentQtyByWarehouse = warehouseStock.associate { it.warehouseId to it.qty }
        // The save runs on the screen's remembered scope, which is cancelled if this screen leaves
        // composition.
        AdjustStockDialog(
            productName = product.name,
            unit = product.unit,
            warehouses = warehouseOptions,
            currentByWarehouse = currentQtyByWarehouse,
            busy = adjusting,
            onDismiss = { showAdjust = false },
            onConfirm = { warehouseId, newQty, reason ->
                scope.launch {
                    // This call drives the busy flag, closes the dialog and reports errors through
                    // the states passed here.
                    adjustStock(
                        container = container,
                        productId = productId,
                        warehouseId = warehouseId,
                        newQty = newQty,
                        reason = reason,
                        session = session,
                        tenantId = tenantId,
                        busy = adjustingState,
                        showAdjust = showAdjustState,
                        error = adjustErrorState,
                    )
                }
            },
        )
    }
    // Both the button and an outside tap clear the error, which removes the alert.
    if (adjustError != null) {
        AlertDialog(
            onDismissRequest = { adjustError = null },
            confirmButton = { TextButton(onClick = { adjustError = null }) { CommonOk() } },
            title = { AdjustStockErrorTitle() },
            text = { Text(adjustError!!) },
        )
    }
}

/**
 * The dialog's fields are remembered without keys, so they are seeded once when it opens and later
 * changes to the warehouse list do not reset them.
 */
@Composable
private fun AdjustStockDialog(
    productName: String,
    unit: String,
    warehouses: List<Pair<String, String>>,
    currentByWarehouse: Map<String, Int>,
    busy: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (warehouseId: String, newQty: Int, reason: String) -> Unit,
) {
    // With an empty warehouse list this stays null and the Save button stays disabled.
    var warehouseId by remember {
        mutableStateOf<String?>(warehouses.firstOrNull()?.first)
    }
    // Seeded from the first warehouse's stock, for example "12" when it holds 12; with no
    // warehouse or no entry it starts at "0".
    var qtyText by remember {
        mutableStateOf(
            warehouses.firstOrNull()?.first?.let { currentByWarehouse[it] }?.toString() ?: "0",
        )
    }
    var reason by remember { mutableStateOf("") }

    // While busy, outside taps and Cancel are ignored, so the dialog cannot be closed in the
    // middle of a save.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            TextButton(
                enabled = !busy && warehouseId != null && qtyText.toIntOrNull() != null,
                onClick = {
                    val target = warehouseId
                    val newQty = qtyText.toIntOrNull()
                    if (target != null && newQty != null) {
                        // The same conditions as the enabled flag are checked again here, against
                        // the values at click time; an empty reason is passed through as is.
                        onConfirm(target, newQty, reason)
                    }
                },
            ) {
                AdjustStockConfirmLabel(busy)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { CancelButtonText() }
        },
        title = { AdjustStockDialogTitle() },
        text = {
            Column {
                Text(
                    "Set the counted quantity for $productName.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Choosing a chip overwrites the typed quantity with that warehouse's stored
                    // quantity, so edits made for the previous warehouse are lost.
                    warehouses.forEach { (id, name) ->
                        FilterChip(
                            selected = warehouseId == id,
                            onClick = {
                                warehouseId = id
                                qtyText = (currentByWarehouse[id] ?: 0).toString()
                            },
                            label = { ChipLabel(name) },
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))
                // Only digits are kept, up to six of them, so "1,2a34567" becomes "123456". The
                // value stays within 0 to 999999, and toIntOrNull fails only on an empty field.
                OutlinedTextField(
                    value = qtyText,
                    onValueChange = { qtyText = it.filter(Char::isDigit).take(6) },
                    label = { QtyLabel(unit) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = RoundedCornerShape(12.dp),
                )
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { ReasonLabel() },
                    placeholder = { ReasonPlaceholder() },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                )
                Spacer(Modifier.height(8.dp))
                // This line shows the stored quantity for the selected warehouse, not the typed
                // count, so the user can compare the two.
                Text(
                    buildString {
                        append("Current: ")
                        append(warehouseId?.let { currentByWarehouse[it] } ?: 0)
                        append(" ")
                        append(unit)
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
    )
}

/** Trade price, MRP and the margin between them in percent of MRP. */
@Composable
private fun MarginInfo(product: Product, marginPercent: Long) {
    // The three values share the row in equal-width columns.
    AppCard(modifier = Modifier.padding(top = 12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            InfoValue("Trade price", formatPaise(product.tradePricePaise), Modifier.weight(1f))
            InfoValue("MRP", formatPaise(product.mrpPaise), Modifier.weight(1f))
            InfoValue("Margin", "$marginPercent%", Modifier.weight(1f))
        }
    }
}

/** On-hand quantity in each warehouse that holds the product. */
@Composable
private fun WarehouseStockList(warehouseStock: List<WarehouseStock>, product: Product) {
    SectionHeader("Stock by warehouse")
    AppCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)) {
        // For an empty list the message is shown and the loop below adds no rows.
        if (warehouseStock.isEmpty()) {
            Text("No stock in any warehouse yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        warehouseStock.forEach { KeyValueRow(it.warehouseName, "${it.qty} ${product.unit}") }
    }
}

/** Adjust for stock or catalog roles; stock in only for stock handlers. */
@Composable
private fun ProductDetailActions(session: Session, navigate: (String) -> Unit, productId: String, onAdjust: () -> Unit) {
    // Adjust stock is always present when this bar shows; Stock in is added only for stock
    // handlers, and the two buttons then split the width equally.
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        OutlinedButton(onClick = onAdjust, modifier = Modifier.weight(1f)) { Text("Adjust stock") }
        if (session.role.canHandleStock) {
            Button(onClick = { navigate(Routes.stockInFor(productId)) }, modifier = Modifier.weight(1f)) { Text("Stock in") }
        }
    }
}

@Composable
private fun CommonOk() = Text("OK")

@Composable
private fun AdjustStockErrorTitle() = Text("Could not adjust stock")

/**
 * The label switches to "Saving…" while the save is in progress.
 */
@Composable
private fun AdjustStockConfirmLabel(busy: Boolean) = Text(if (busy) "Saving…" else "Save count")

@Composable
private fun CancelButtonText() = Text("Cancel")

@Composable
private fun AdjustStockDialogTitle() = Text("Adjust stock")

@Composable
private fun ChipLabel(name: String) = Text(name)

@Composable
private fun QtyLabel(unit: String) = Text("Counted quantity ($unit)")

@Composable
private fun ReasonLabel() = Text("Reason")

@Composable
private fun ReasonPlaceholder() = Text("e.g. Received 48, half damaged")
