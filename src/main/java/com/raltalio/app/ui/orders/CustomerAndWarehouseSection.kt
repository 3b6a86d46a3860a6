/*
 * Renders a tappable customer card and an optional warehouse chip row inside a lazy list item,
 * with all state held by the caller. Tapping the card only sets showCustomers to true, so opening
 * any picker is up to the caller. Tapping a chip writes that warehouse's id into warehouseId,
 * which every chip reads back to mark itself selected.
 */
package com.raltalio.app.ui.orders

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.theme.Teal100

/** Customer card plus, when more than one warehouse exists, a chip row to pick the dispatching warehouse. */
@Composable
fun LazyItemScope.CustomerAndWarehouseSection(
    selectedCustomer: CustomerBalance?,
    showCustomers: MutableState<Boolean>,
    warehouses: State<List<Warehouse>>,
    warehouseId: MutableState<String>,
) {
    // A null customer keeps the plain surface color, while any selected customer tints the card
    // with translucent Teal100.
    AppCard(
        onClick = { showCustomers.value = true },
        containerColor = if (selectedCustomer == null) MaterialTheme.colorScheme.surface else Teal100.copy(alpha = 0.45f),
        contentPadding = PaddingValues(14.dp),
    ) { SelectedCustomerCardContent(selectedCustomer) }

    // With zero or one warehouse no chooser is drawn, so warehouseId keeps whatever value the
    // caller set.
    if (warehouses.value.size > 1) {
        SectionHeader("Dispatch from")
        // Horizontal scrolling lets many chips extend past the screen width instead of wrapping.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (warehouse in warehouses.value) {
                // Selection is matched by id, so if warehouseId equals no listed id, no chip
                // appears selected.
                FilterChip(
                    selected = warehouseId.value == warehouse.id,
                    onClick = { warehouseId.value = warehouse.id },
                    label = { Text(warehouse.name) },
                )
            }
        }
    }
}
