/*
 * Renders the header at the top of an inventory list: a horizontally scrolling row of warehouse
 * filter chips, then two tappable summary tiles. Every value comes from the caller as a plain list
 * or a State/MutableState holder. Chips and tiles only write to those holders or call navigate,
 * and whoever reads the holders applies the filter on recomposition. The warehouse selection is a
 * single nullable id, where null means all warehouses. The tile counts are simply the sizes of the
 * lists passed in.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.PublishedWithChanges
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.db.StockMovement
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.ui.components.StatTile
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Blue700

/** Warehouse chips + summary tiles for [InventoryScreen]. */
internal class InventoryFiltersItem(
    private val warehouseId: MutableState<String?>,
    private val warehouses: State<List<Warehouse>>,
    private val lowProducts: List<StockRow>,
    private val lowOnly: MutableState<Boolean>,
    private val navigate: (String) -> Unit,
    private val movements: State<List<StockMovement>>,
) {
    /**
     * Being an extension on LazyItemScope, it can only be called from inside a lazy list item. It
     * reads warehouseId, warehouses and movements during composition, so a change to any of them
     * recomposes this header.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(Modifier.padding(horizontal = 20.dp)) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The "All" chip is selected exactly when no warehouse id is stored, and tapping
                // it resets the selection to null.
                FilterChip(
                    warehouseId.value == null,
                    { warehouseId.value = null },
                    { Text("All") },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    ),
                )
                // Each warehouse chip is selected by id equality. Tapping one replaces the stored
                // id, so with unique ids at most one chip shows as selected: picking warehouse B
                // after A deselects A and leaves "All" unselected.
                warehouses.value.forEach { wh ->
                    FilterChip(
                        warehouseId.value == wh.id,
                        { warehouseId.value = wh.id },
                        { WarehouseChipLabel(wh) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                            selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                        ),
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // Both tiles take weight(1f), so they split the row's width evenly.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The count is lowProducts.size as given. This class only ever sets lowOnly to
                // true, never back to false.
                StatTile(
                    "Low stock",
                    lowProducts.size.toString(),
                    Icons.Outlined.Inventory2,
                    Amber600,
                    modifier = Modifier.weight(1f),
                    hint = "Reorder soon",
                    onClick = { lowOnly.value = true },
                )
                // The count is the size of the current movements list. Tapping passes the route
                // string "stock/movements" to navigate.
                StatTile(
                    "Movements",
                    movements.value.size.toString(),
                    Icons.Outlined.PublishedWithChanges,
                    Blue700,
                    modifier = Modifier.weight(1f),
                    hint = "Stock history",
                    onClick = { navigate("stock/movements") },
                )
            }
        }
    }
}

/** A warehouse chip reads the warehouse's name. */
@Composable
private fun WarehouseChipLabel(warehouse: Warehouse) {
    Text(warehouse.name)
}
