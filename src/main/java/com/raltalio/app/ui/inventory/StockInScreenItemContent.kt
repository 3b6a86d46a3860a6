/*
 * Draws the stock-in form: a product card, one chip per warehouse, and fields for quantity, unit
 * cost and note. Every value comes from MutableState or State objects the caller owns, and each
 * control writes its edit straight back into them. ProductInfoContent fills the product card with
 * the current choice.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raltalio.app.R
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.theme.Teal100

/**
 * Holds no state of its own, so whatever the caller keeps in these holders survives recomposition,
 * and the caller sees each edit at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StockInScreenItemContent(
    product: StockRow?,
    showPicker: MutableState<Boolean>,
    warehouses: State<List<Warehouse>>,
    warehouseId: MutableState<String?>,
    unitCostText: MutableState<String>,
    note: MutableState<String>,
    qtyText: MutableState<String>,
    qty: Int,
) {
    // The card turns teal once a product is chosen. Tapping only sets showPicker to true, and
    // nothing here sets it back to false.
    AppCard(
        containerColor = if (product == null) MaterialTheme.colorScheme.surface else Teal100.copy(alpha = 0.45f),
        onClick = { showPicker.value = true },
        contentPadding = PaddingValues(14.dp),
    ) {
        ProductInfoContent(product)
    }
    SectionHeader("Receive into")
    Row(
        Modifier
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A chip is selected only when its id equals warehouseId. If warehouseId is null or
        // matches no warehouse in the list, no chip is selected. Tapping an already selected chip
        // writes the same id again, so a chip can't be cleared from here.
        warehouses.value.forEach { w ->
            FilterChip(
                selected = warehouseId.value == w.id,
                onClick = { warehouseId.value = w.id },
                label = {
                    Text(w.name)
                },
            )
        }
    }
    SectionHeader("Quantity & cost")
    AppCard(contentPadding = PaddingValues(14.dp)) {
        // Every non-digit is dropped, so typing "1a2" stores "12". A minus sign or decimal point
        // never gets in, and clearing the field stores an empty string.
        OutlinedTextField(
            value = qtyText.value,
            onValueChange = { qtyText.value = it.filter { c -> c.isDigit() } },
            label = { Text(stringResource(R.string.stock_in_quantity)) },
            readOnly = false,
            modifier = Modifier.fillMaxWidth(),
        )
        // Unlike quantity, the cost is stored exactly as typed, letters and all.
        OutlinedTextField(
            value = unitCostText.value,
            onValueChange = { unitCostText.value = it },
            label = { Text(stringResource(R.string.stock_in_unit_cost)) },
            readOnly = false,
            modifier = Modifier.fillMaxWidth(),
        )
        // The note starts two lines tall and grows as it fills.
        OutlinedTextField(
            value = note.value,
            onValueChange = { note.value = it },
            label = { Text(stringResource(R.string.stock_in_note)) },
            minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** The chosen product's name, or a prompt to choose one; the card around it opens the picker. */
@Composable
private fun ProductInfoContent(product: StockRow?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // With no product, a placeholder prompt is shown in the dimmer onSurfaceVariant color.
        Text(
            text = product?.name ?: "Choose a product…",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            color = if (product == null) MaterialTheme.colorScheme.onSurfaceVariant
            else MaterialTheme.colorScheme.onSurface,
        )
        // The arrow is decorative. Its null contentDescription makes screen readers skip it.
        Icon(
            Icons.Filled.KeyboardArrowDown, contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
