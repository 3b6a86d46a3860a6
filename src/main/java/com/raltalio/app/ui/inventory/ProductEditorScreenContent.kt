/*
 * Renders a product edit form whose fields read from and write straight into six MutableState
 * holders supplied by the caller, so the caller owns every value and sees each keystroke or chip
 * tap at once. Calling the instance lays out, top to bottom, a full-width name field, SKU and
 * brand side by side, a scrolling row of category chips, unit and pack size fields, and a
 * scrolling row of unit chips. The unit text field and the unit chips share one state. No input is
 * validated or trimmed here.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProductEditorScreenContent(
    private val name: MutableState<String>,
    private val sku: MutableState<String>,
    private val brand: MutableState<String>,
    private val category: MutableState<String>,
    private val unit: MutableState<String>,
    private val packSize: MutableState<String>,
) {
    /**
     * The invoke operator lets a caller place the form by writing the instance like a function
     * call inside another composable.
     */
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            OutlinedTextField(
                value = name.value,
                onValueChange = remember(name) { { name.value = it } },
                label = nameLabel,
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The field displays sku.value, so typing "ab-1" shows "AB-1" once the state
                // updates.
                OutlinedTextField(
                    value = sku.value,
                    // SKUs are always stored in upper case
                    onValueChange = remember(sku) { { sku.value = it.uppercase() } },
                    label = skuLabel,
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f),
                )
                OutlinedTextField(
                    value = brand.value,
                    onValueChange = remember(brand) { { brand.value = it } },
                    label = brandLabel,
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f),
                )
            }
            Text(
                "Category",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Horizontal scrolling lets the chips run past the screen edge instead of being
            // squeezed into the available width.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.horizontalScroll(rememberScrollState()),
            ) {
                for (option in categories) {
                    // Selection is exact string equality, so a stored category matching none of
                    // the options leaves every chip unselected; tapping the selected chip again
                    // keeps it selected.
                    val selected = category.value == option
                    FilterChip(
                        selected = selected,
                        onClick = remember(category, option) { { category.value = option } },
                        label = { Text(option) },
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedTextField(
                    value = unit.value,
                    onValueChange = remember(unit) { { unit.value = it } },
                    label = unitLabel,
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f),
                )
                // With weights 1 and 1.2, pack size gets about 55% of the width left after spacing
                // and unit about 45%.
                OutlinedTextField(
                    value = packSize.value,
                    onValueChange = remember(packSize) { { packSize.value = it } },
                    label = packSizeLabel,
                    placeholder = packSizePlaceholder,
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1.2f),
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.horizontalScroll(rememberScrollState()),
            ) {
                for (option in units) {
                    // Because the chips and the unit text field share one state, tapping a chip
                    // overwrites typed text, and typing an exact option name selects that chip.
                    val selected = unit.value == option
                    FilterChip(
                        selected = selected,
                        onClick = remember(unit, option) { { unit.value = option } },
                        label = { Text(option) },
                    )
                }
            }
        }
    }
}

/**
 * Top-level label lambdas are created once, so each recomposition passes the same instances
 * instead of new ones.
 */
private val nameLabel: @Composable () -> Unit = { Text("Product name") }
private val skuLabel: @Composable () -> Unit = { Text("SKU") }
private val brandLabel: @Composable () -> Unit = { Text("Brand (optional)") }
private val unitLabel: @Composable () -> Unit = { Text("Unit") }
private val packSizeLabel: @Composable () -> Unit = { Text("Pack size") }
private val packSizePlaceholder: @Composable () -> Unit = { Text("e.g. 12 x 330 ml") }
