/*
 * Records a received purchase of one product into one warehouse for the session's tenant. The
 * product and warehouse lists are read from the catalog as flows. They are matched against the
 * saved ids, so a selection only resolves once its row has loaded. Quantity and unit-cost text are
 * parsed on every recomposition into the values shown in the summary and total. The submit button
 * packs them into a StockInInput for container.catalog.receiveStock. A product bottom sheet and an
 * error dialog hang off local flags, and success hands control back through onDone.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.repo.StockInInput
import com.raltalio.app.core.util.parseTakaToPoisha
import com.raltalio.app.core.util.paiseToInput
import com.raltalio.app.ui.components.AppTextField
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.PrimaryActionButton
import com.raltalio.app.ui.components.SearchField
import com.raltalio.app.ui.theme.Teal100

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StockInScreen(
    container: AppContainer,
    session: Session,
    presetProductId: String?,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    // Without a tenant the composable returns before creating any state, so nothing is drawn and
    // nothing is observed.
    val tenantId = session.tenantId ?: return
    val scope = rememberCoroutineScope()
    // remember keyed on tenantId keeps one flow per tenant across recompositions and resubscribes
    // only when the tenant changes; emptyList() is what the screen sees until the first emission.
    val products by remember(tenantId) { container.catalog.observeProducts(tenantId) }
        .collectAsStateWithLifecycle(emptyList())
    val warehouses by remember(tenantId) { container.catalog.observeWarehouses(tenantId) }
        .collectAsStateWithLifecycle(emptyList())

    // presetProductId only seeds the initial value; later changes to the parameter are ignored,
    // and the saved value survives configuration changes.
    val productIdState = rememberSaveable { mutableStateOf(presetProductId) }
    var warehouseId by rememberSaveable { mutableStateOf<String?>(null) }
    var qtyText by rememberSaveable { mutableStateOf("") }
    val unitCostTextState = rememberSaveable { mutableStateOf("") }
    val noteState = rememberSaveable { mutableStateOf("") }
    // These flags use plain remember, so busy, error and the open picker are reset when the
    // activity is recreated, unlike the form fields above.
    val busyState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val showPickerState = remember { mutableStateOf(false) }
    val productId by productIdState
    var unitCostText by unitCostTextState
    var note by noteState
    val busy by busyState
    var error by errorState
    var showPicker by showPickerState
    var pickerQuery by remember { mutableStateOf("") }

    // Default the destination to the default warehouse, or the first one, once loaded.
    LaunchedEffect(warehouses) {
        // The null check keeps a user's choice when the list re-emits; it also means an empty list
        // leaves warehouseId null and the submit button disabled.
        if (warehouseId == null) {
            warehouseId = warehouses.firstOrNull { it.isDefault }?.id ?: warehouses.firstOrNull()?.id
        }
    }

    val product = products.firstOrNull { it.productId == productId }
    val warehouse = warehouses.firstOrNull { it.id == warehouseId }
    // qtyText holds only digits, so the only failures are an empty string or a number above
    // Int.MAX_VALUE, both of which become 0.
    val qty = qtyText.toIntOrNull() ?: 0
    val unitCost = parseTakaToPoisha(unitCostText) ?: 0L
    // A positive parsed cost wins, otherwise the product's trade price is used, e.g. qty 3 with a
    // blank cost and a trade price of 1500 gives 4500. The Int quantity is widened to Long before
    // multiplying.
    val totalPaise = qty.toLong() * (if (unitCost > 0) unitCost else (product?.tradePricePaise ?: 0L))

    // Prefill unit cost with the product's current trade price.
    LaunchedEffect(product) {
        // Runs whenever the resolved product changes, but the blank check means a cost the user
        // already typed is never overwritten here.
        if (unitCostText.isBlank() && product != null) {
            unitCostText = paiseToInput(product.tradePricePaise)
        }
    }

    DetailScaffold(
        title = "Stock in",
        subtitle = "Receive a purchase into a warehouse",
        onBack = onBack,
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                ) {
                    // enabled already requires all three conditions, so the checks in onClick act
                    // as a second guard that explains which field is missing.
                    PrimaryActionButton(
                        text = "Receive stock",
                        busy = busy,
                        enabled = product != null && warehouse != null && qty > 0,
                        onClick = {
                            if (product == null) {
                                error = "Choose a product"; return@PrimaryActionButton
                            }
                            if (warehouse == null) {
                                error = "Choose a warehouse"; return@PrimaryActionButton
                            }
                            stockInScreenSubmit(
                                product, warehouse, qty, scope, errorState, unitCost, container, session, tenantId,
                                busyState, noteState, onDone,
                            )
                        },
                    )
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 28.dp),
        ) {
            // The whole form is one lazy item, so its fields are composed together rather than
            // recycled individually.
            item {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        "Product", style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(6.dp))
                    // The card only opens the bottom sheet; the selection itself is written by the
                    // sheet's row handler.
                    Card(
                        onClick = { showPicker = true },
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                        shape = RoundedCornerShape(16.dp),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Row(
                            modifier = Modifier.padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(
                                text = product?.name ?: "Choose a product…",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                                color = if (product == null) MaterialTheme.colorScheme.onSurfaceVariant
                                else MaterialTheme.colorScheme.onSurface,
                            )
                            Icon(
                                Icons.Filled.KeyboardArrowDown, contentDescription = null,
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    Spacer(Modifier.height(16.dp))

                    // The chosen id is written straight into warehouseId, which also stops the
                    // default-warehouse effect from replacing it.
                    WarehousePickerRow(
                        warehouses = warehouses,
                        selectedId = warehouseId,
                        onSelect = { warehouseId = it },
                    )
                    Spacer(Modifier.height(16.dp))

                    // Non-digit characters are stripped on every edit, so a minus sign or decimal
                    // point can never reach the quantity.
                    AppTextField(
                        value = qtyText,
                        onValueChange = { qtyText = it.filter { ch -> ch.isDigit() } },
                        label = "Quantity received",
                        placeholder = "0",
                    )
                    Spacer(Modifier.height(16.dp))
                    // The raw text is stored unchanged; parseTakaToPoisha interprets it at
                    // recomposition, and anything it rejects counts as 0.
                    AppTextField(
                        value = unitCostText,
                        onValueChange = { unitCostText = it },
                        label = "Unit cost (optional)",
                        placeholder = "Defaults to trade price",
                        supportingText = "Records the actual purchase price for this batch. Leave blank to use the list price.",
                    )
                    Spacer(Modifier.height(16.dp))
                    AppTextField(
                        value = note,
                        onValueChange = { note = it },
                        label = "Note (optional)",
                        placeholder = "e.g. invoice #, GRN number",
                        minLines = 2,
                    )

                    // Inline summary of what'll happen
                    if (product != null) {
                        Spacer(Modifier.height(20.dp))
                        Text(
                            "After receiving:",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "On hand: ${product.totalQty} → ${product.totalQty + qty}",
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
            item { with(SummaryContent(totalPaise)) { Content() } }
        }
    }

    // Product picker bottom sheet
    if (showPicker) {
        // skipPartiallyExpanded opens the sheet straight to full height instead of stopping at a
        // half-open state.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(onDismissRequest = { showPicker = false }, sheetState = sheetState) {
            Column(
                modifier = Modifier.padding(horizontal = 20.dp),
            ) {
                Text("Choose product", style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(10.dp))
                SearchField(query = pickerQuery, onQueryChange = { pickerQuery = it }, placeholder = "Search product or SKU")
                Spacer(Modifier.height(8.dp))
                // The max height bounds the nested list so it can measure inside the sheet's
                // column.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 460.dp),
                    contentPadding = PaddingValues(bottom = 24.dp),
                ) {
                    // An item matches when the query is blank or appears in the name or SKU,
                    // ignoring case. pickerQuery lives at screen level, so the last search is
                    // still applied when the sheet reopens.
                    val filtered = products.filter {
                        pickerQuery.isBlank() || it.name.contains(pickerQuery, true) || it.sku.contains(pickerQuery, true)
                    }
                    // Keying by productId keeps each row's identity stable while the filter
                    // changes.
                    items(filtered, key = { it.productId }) { row ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                // Seeds unit cost with the new product's price.
                                .clickable(onClick = StockRowSelectAction(row, productIdState, unitCostTextState, showPickerState))
                                .padding(vertical = 10.dp),
                        ) {
                            Text(row.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                            Text(
                                "${row.sku} · ${row.category.ifBlank { "No category" }} · ${row.totalQty} on hand",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        HorizontalDivider()
                    }
                }
            }
        }
    }

    // The dialog stays up while error is non-null, and both dismissal paths clear it.
    error?.let { msg ->
        AlertDialog(
            onDismissRequest = { error = null },
            confirmButton = { TextButton(onClick = { error = null }) { Text("OK") } },
            title = { Text("Could not receive stock") },
            text = { Text(msg) },
        )
    }
}

/**
 * Draws only a Surface with a 12dp rounded shape in Teal100 and no content inside it.
 */
@Composable
private fun AppCardlessIcon() {
    // Rounded teal backdrop for an icon.
    Surface(shape = RoundedCornerShape(12.dp), color = Teal100) {}
}

/** One chip per warehouse; the selected one is the destination of the stock. */
@Composable
private fun WarehousePickerRow(warehouses: List<Warehouse>, selectedId: String?, onSelect: (String) -> Unit) {
    Text("Receive into", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(6.dp))
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        warehouses.forEach { w ->
            FilterChip(selected = selectedId == w.id, onClick = { onSelect(w.id) }, label = { Text(w.name) })
        }
    }
}
