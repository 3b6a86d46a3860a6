/*
 * Renders part of a product editor form as a composable class that reads and writes MutableState
 * holders owned by the caller, so each edit goes back through those holders and recomposes
 * whatever reads them. Whether productId is null is the only thing that decides which fields
 * appear. The low-stock field is always present, and both numeric inputs keep only digits and show
 * the current unit as a suffix.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

// Stock section of the product editor form: low-stock threshold, opening stock
// for new products and the active toggle for existing ones.
private class ProductEditorFormContent(
    private val lowStock: MutableState<String>,
    private val productId: String?,
    private val openingQty: MutableState<String>,
    private val unit: MutableState<String>,
    private val active: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only digits are kept, up to five, so a pasted "1a2,3" is stored as "123" and never
            // parses above 99999. The value can still be empty, so whoever parses it must handle
            // "".
            OutlinedTextField(value = lowStock.value, onValueChange = { lowStock.value = it.filter { c -> c.isDigit() }.take(5) },
                label = { Text("Low stock alert below") },
                suffix = { Text(unit.value) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth())
            // Opening stock is only asked for when creating a new product.
            if (productId == null) {
                // This uses the same digit filter but allows six characters, so at most 999999. An
                // empty value is left as-is because the field is optional.
                OutlinedTextField(value = openingQty.value, onValueChange = { openingQty.value = it.filter { c -> c.isDigit() }.take(6) },
                    label = { Text("Opening stock") },
                    suffix = { Text(unit.value) },
                    supportingText = { Text("Optional — how many you already have. You can add more anytime from Sklad (either way it's recorded as an intake).") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth())
            }

            // The active toggle is only shown when editing an existing product.
            if (productId != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the labels the remaining width, which keeps the switch at
                    // the row's end.
                    Column(Modifier.weight(1f)) {
                        Text("Active product", style = MaterialTheme.typography.bodyMedium)
                        Text("Inactive products stay in history but can't be ordered.", style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // The switch writes straight into the shared state and shows the new value on
                    // the next recomposition.
                    Switch(checked = active.value, onCheckedChange = { active.value = it })
                }
            }
        }
    }
}
