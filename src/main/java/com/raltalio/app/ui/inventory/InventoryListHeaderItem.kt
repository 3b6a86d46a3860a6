/*
 * Renders the Inventory screen header as a lazy-list item, with a product and warehouse count in
 * the subtitle and the role-dependent stock-in button as its action.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.ui.components.ScreenHeader

@Composable
internal fun LazyItemScope.InventoryListHeaderItem(
    productsState: State<List<StockRow>>,
    warehousesState: State<List<Warehouse>>,
    session: Session,
    navigate: (String) -> Unit,
) {
        // Reading State.value during composition subscribes this item, so the subtitle recomposes
        // whenever either list changes.
        val products = productsState.value
        val warehouses = warehousesState.value
        // Only active rows count as SKUs, but every warehouse is counted; for example, 5 rows with
        // 4 active and 2 warehouses gives "4 SKUs · 2 warehouses".
        ScreenHeader(
            title = "Inventory",
            subtitle = "${products.count { it.active }} SKUs · ${warehouses.size} warehouses",
            actions = { InventoryHeaderActions(session, navigate)() },
        )
}
