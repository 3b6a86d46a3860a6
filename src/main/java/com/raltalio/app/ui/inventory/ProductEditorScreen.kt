/*
 * Shows a form for creating a new catalog product or editing an existing one, and saves it through
 * the container's catalog. When an id is given, the stored product is observed and copied into
 * saveable text and choice fields once, and a loading view is shown until it arrives. Pressing
 * save reads the fields, turns the price and quantity text into numbers with fallbacks, calls
 * saveProduct, and then either reports the saved id through onSaved or shows the error in a
 * dialog. The save button stays disabled until the form has been filled or marked ready.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddBox
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.QrCode2
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material.icons.rounded.Sell
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.repo.ProductInput
import com.raltalio.app.core.util.paiseToInput
import com.raltalio.app.core.util.parseTakaToPoisha
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.DistCard
import com.raltalio.app.ui.components.DistCardTone
import com.raltalio.app.ui.components.DistInput
import com.raltalio.app.ui.components.InfoBanner
import com.raltalio.app.ui.components.MoneyInput
import com.raltalio.app.ui.components.PrimaryAction
import com.raltalio.app.ui.components.SectionLabel
import com.raltalio.app.ui.components.SelectField
import com.raltalio.app.ui.components.TwoUp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Option lists for the category picker. The form's default "Beverages" is the first entry, and a
 * stored blank category loads as "Other", the last entry.
 */
internal val categories = listOf(
    "Beverages",
    "Snacks",
    "Staples",
    "Dairy",
    "Personal care",
    "Home care",
    "Confectionery",
    "Other"
)
/**
 * Unit options; the default "pc" is the first entry, and the chosen unit also appears in the stock
 * field hints.
 */
internal val units = listOf("pc", "box", "case", "kg", "litre", "pack", "dozen")
/**
 * VAT percentages offered as "0%", "5%" and so on; the picker's label is parsed back to one of
 * these integers, and the default 5 is among them.
 */
internal val taxRates = listOf(0, 5, 10, 15)

/** Create or edit a product. */
@Composable
fun ProductEditorScreen(
    container: AppContainer,
    session: Session,
    productId: String?,
    onBack: () -> Unit,
    onSaved: (String) -> Unit
) {
    // With no tenant in the session the composable returns before drawing anything, so the screen
    // stays empty.
    val tenantId = session.tenantId ?: return
    val scope = rememberCoroutineScope()
    // Remembered per productId so a recomposition does not build and resubscribe a new flow; a new
    // product gets a one-value flow of null, so existing stays null.
    val existingFlow = remember(productId) {
        if (productId == null) flowOf(null) else container.catalog.observeProduct(productId)
    }
    // Starts as null, so an edit screen renders the loading branch on its first frame. Collection
    // is tied to the lifecycle and pauses while the screen is not at least started.
    val existing by existingFlow.collectAsStateWithLifecycle(initialValue = null)

    // This is keyed on productId so that opening a different product resets it and refills the
    // form. Like the fields, it is saveable, so a recreated screen keeps the user's edits.
    var initialized by rememberSaveable(productId) { mutableStateOf(false) }
    // These fields are saveable but not keyed on productId; only the initialized flag decides
    // whether they are overwritten from the loaded product.
    var sku by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    var brand by rememberSaveable { mutableStateOf("") }
    var category by rememberSaveable { mutableStateOf("Beverages") }
    var unit by rememberSaveable { mutableStateOf("pc") }
    var packSize by rememberSaveable { mutableStateOf("") }
    var mrp by rememberSaveable { mutableStateOf("") }
    var trade by rememberSaveable { mutableStateOf("") }
    var tax by rememberSaveable { mutableStateOf(5) }
    var hsn by rememberSaveable { mutableStateOf("") }
    // Not filled from the stored product, so when editing it keeps its blank start and is sent as
    // 0.
    var openingQty by rememberSaveable { mutableStateOf("") }
    var lowStock by rememberSaveable { mutableStateOf("10") }
    var active by rememberSaveable { mutableStateOf(true) }
    // Plain remember, not saveable, so an in-flight or error state is not restored if the screen
    // is recreated.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Re-runs each time the observed product emits. The initialized guard means only the first
    // non-null emission fills the form, so later updates never overwrite what the user has typed.
    LaunchedEffect(productId, existing) {
        if (initialized) return@LaunchedEffect
        val p = existing
        // A new product has nothing to load, so the form is marked ready at once and keeps its
        // defaults.
        if (productId == null) {
            initialized = true
        } else if (p != null) {
            sku = p.sku; name = p.name; brand = p.brand
            category = p.category.ifBlank { "Other" }; unit = p.unit; packSize = p.packSize
            // Stored amounts are turned back into editable text with paiseToInput, the counterpart
            // of the parsing done on save.
            mrp = paiseToInput(p.mrpPaise); trade = paiseToInput(p.tradePricePaise)
            tax = p.taxPercent; hsn = p.hsnCode; lowStock = p.lowStockThreshold.toString()
            active = p.active
            initialized = true
        }
    }
    // Whenever an id is given but no product is available yet, only a loading message is shown and
    // the rest of the form is skipped.
    if (productId != null && existing == null) {
        DetailScaffold(title = "Edit product", onBack = onBack) {
            Text(
                "Loading…",
                modifier = Modifier.padding(20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        return
    }

    DetailScaffold(
        title = if (productId == null) "Add product" else "Edit product",
        subtitle = if (productId == null) "New SKU in the catalog" else existing?.name,
        onBack = onBack,
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
                Box(Modifier.windowInsetsPadding(WindowInsets.safeDrawing).padding(14.dp)) {
                    PrimaryAction(
                        label = "Save product",
                        icon = Icons.Rounded.Save,
                        onClick = {
                            scope.launch(Dispatchers.Main) {
                                busy = true
                                error = null
                                // Unparseable or blank trade text becomes 0 rather than stopping
                                // the save; the field only shows an error flag.
                                val tradePaise = parseTakaToPoisha(trade) ?: 0L
                                // A blank MRP copies the trade price. For example, trade "120"
                                // with MRP left empty sends the same parsed amount for both; a
                                // non-blank MRP that fails to parse becomes 0.
                                val mrpPaise = if (mrp.isBlank()) tradePaise else parseTakaToPoisha(mrp) ?: 0L
                                // existing is null for a new product and the loaded product when
                                // editing. The repository receives the parsed numbers, and
                                // lowStock text such as "abc" becomes 0.
                                val result = container.catalog.saveProduct(
                                    tenantId = tenantId,
                                    existing = existing,
                                    input = ProductInput(
                                        sku = sku, name = name, brand = brand, category = category,
                                        unit = unit, packSize = packSize, mrpPaise = mrpPaise,
                                        tradePricePaise = tradePaise, taxPercent = tax, hsnCode = hsn,
                                        lowStockThreshold = lowStock.toIntOrNull() ?: 0, active = active
                                    ),
                                    actorId = session.userId,
                                    openingQty = openingQty.toIntOrNull() ?: 0
                                )
                                // On success the id of the returned product is handed to onSaved;
                                // on failure the message, or a fixed fallback, is stored and
                                // drives the dialog below.
                                result.onSuccess { onSaved(it.id) }
                                result.onFailure { error = it.message ?: "Could not save product" }
                                // Reached after either outcome, so the button leaves its busy
                                // state whether or not the save worked.
                                busy = false
                            }
                        },
                        busy = busy,
                        enabled = initialized
                    )
                }
            }
        }
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionLabel("Product")
                    // The name is flagged only once something is typed: empty shows no error,
                    // while " a " trims to one character and is flagged.
                    DistInput(
                        value = name,
                        onChange = { name = it },
                        label = "Product name",
                        leading = Icons.Rounded.Inventory2,
                        error = name.isNotBlank() && name.trim().length < 2,
                        supporting = "Use the name staff know, e.g. 1L Mustard Oil."
                    )
                    DistInput(
                        value = sku,
                        onChange = { sku = it },
                        label = "SKU / barcode",
                        leading = Icons.Rounded.QrCode2
                    )
                    DistInput(value = brand, onChange = { brand = it }, label = "Brand", optional = true)
                    SelectField("Category", category, categories) { category = it }
                    SelectField("Unit", unit, units) { unit = it }
                    DistInput(
                        value = packSize,
                        onChange = { packSize = it },
                        label = "Pack size",
                        optional = true,
                        supporting = "e.g. 12 x 330 ml"
                    )
                }
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionLabel("Pricing")
                    TwoUp(
                        start = {
                            MoneyInput(
                                value = trade,
                                onChange = { trade = it },
                                label = "Trade price",
                                leading = Icons.Rounded.Sell,
                                error = trade.isNotBlank() && parseTakaToPoisha(trade) == null
                            )
                        },
                        end = { MoneyInput(value = mrp, onChange = { mrp = it }, label = "MRP", optional = true) }
                    )
                    // The current value is shown as its label, e.g. 15 becomes "15%", and a picked
                    // "15%" is stripped of its suffix and parsed back to 15.
                    SelectField(
                        "VAT / tax",
                        "$tax%",
                        taxRates.map { "$it%" },
                        modifier = Modifier.fillMaxWidth()
                    ) { label -> tax = label.removeSuffix("%").toInt() }
                    DistInput(value = hsn, onChange = { hsn = it }, label = "HSN code", optional = true)
                }
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionLabel("Stock")
                    DistInput(
                        value = lowStock,
                        onChange = { lowStock = it },
                        label = "Low-stock alert at",
                        keyboard = KeyboardType.Number,
                        supporting = "Alert when on-hand falls to this qty in $unit."
                    )
                    // Opening stock can only be entered for a new product; when editing the field
                    // is hidden and its value stays blank.
                    if (productId == null) {
                        DistInput(
                            value = openingQty,
                            onChange = { openingQty = it },
                            label = "Opening stock",
                            keyboard = KeyboardType.Number,
                            optional = true,
                            leading = Icons.Rounded.AddBox,
                            supporting = "On-hand quantity in $unit. Leave blank to start at 0."
                        )
                    }
                    DistCard(modifier = Modifier.fillMaxWidth(), tone = DistCardTone.Subtle) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                                Text(
                                    "Active",
                                    style = MaterialTheme.typography.titleSmall,
                                    fontWeight = FontWeight.ExtraBold
                                )
                                Text(
                                    "A catalog product stays searchable while inactive.",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                            // Toggles the active flag that is sent with the save input.
                            Switch(checked = active, onCheckedChange = { active = it })
                        }
                    }
                }
            }

            item {
                InfoBanner(
                    title = "Opening stock becomes a movement",
                    body = "Manual stock movements write an auditable OPENING row to the append-only ledger."
                )
            }
        }
    }

    // The dialog stays up while error is non-null; dismissing it or pressing OK clears error, and
    // a new save also clears it before trying again.
    if (error != null) {
        AlertDialog(
            onDismissRequest = { error = null },
            title = { Text("Save failed") },
            text = { Text(error!!) },
            confirmButton = { TextButton(onClick = { error = null }) { Text("OK") } }
        )
    }
}
