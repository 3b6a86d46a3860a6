/*
 * Renders the pricing part of a product editor as one composable column, and writes every edit
 * straight back into four MutableState holders that the caller supplies and later reads. Trade
 * price and MRP are free text fields with a decimal keyboard. The VAT rate is picked from chips
 * built from taxRates, and the HSN code is normalised on each keystroke. None of the values are
 * parsed or validated here, so the strings reach the caller exactly as they are stored. Because
 * the class is itself a composable function type, an instance can fill any @Composable () -> Unit
 * slot.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * Keeps only references to the caller's states and reads their current values on each
 * recomposition, so instances built from the same states always show the same values.
 */
class ProductEditorColumnContent(
    private val hsnState: MutableState<String>,
    private val tradePriceState: MutableState<String>,
    private val mrpState: MutableState<String>,
    private val taxState: MutableState<Int>,
) : @Composable (() -> Unit) {

    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Trade price + MRP ─────────────────────────────────────────
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                val tradePrice by tradePriceState
                // Caches the setter per state object so that recomposition reuses the same lambda.
                // If the caller passes a different MutableState, the key changes and the lambda is
                // rebuilt to write into the new holder.
                val onTradePriceChange = remember(tradePriceState) {
                    { value: String -> tradePriceState.value = value }
                }
                // Both price fields use weight(1f), so they split the row's width evenly.
                OutlinedTextField(
                    value = tradePrice,
                    onValueChange = onTradePriceChange,
                    label = { Text("Trade price (opt.)") },
                    prefix = { Text("₹") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f),
                )

                val mrp by mrpState
                val onMrpChange = remember(mrpState) {
                    { value: String -> mrpState.value = value }
                }
                OutlinedTextField(
                    value = mrp,
                    onValueChange = onMrpChange,
                    label = { Text("MRP (optional)") },
                    prefix = { Text("₹") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f),
                )
            }

            // ── Tax rates ─────────────────────────────────────────────────
            Text(
                text = "VAT rate",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Selection is a plain equality check, so if taxState holds a value that is not in
                // taxRates, no chip is shown as selected. Tapping the chip that is already
                // selected writes the same rate again and leaves it selected, so the choice cannot
                // be cleared from here.
                taxRates.forEach { rate ->
                    val selected = taxState.value == rate
                    val onClick = remember(taxState, rate) {
                        { taxState.value = rate }
                    }
                    FilterChip(
                        selected = selected,
                        onClick = onClick,
                        label = { Text("$rate%") },
                    )
                }
            }

            // HSN Code, stored upper-cased
            val hsnCode by hsnState
            // Locale.ROOT keeps the conversion the same whatever the device language is. For
            // example, typing "8471ab" always stores "8471AB", and an "i" never becomes a
            // locale-specific capital.
            val onHsnChange = remember(hsnState) {
                { value: String -> hsnState.value = value.uppercase(Locale.ROOT) }
            }
            OutlinedTextField(
                value = hsnCode,
                onValueChange = onHsnChange,
                label = { Text("HSN code (optional)") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth(),
            )

        }
    }
}
