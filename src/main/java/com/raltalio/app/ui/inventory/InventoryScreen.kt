package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.EmptyState
import com.raltalio.app.ui.components.SearchField
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.products.ProductRow
import com.raltalio.app.ui.theme.Teal700

/**
 * Stock tab: stock of every product in all warehouses or in the one picked, with the low-stock
 * filter, a search and the ways into stock in, movements, catalog and warehouses.
 */
@Composable
fun InventoryScreen(container: AppContainer, session: Session, onNavigateTo: (String) -> Unit) {
    val tenantId = session.tenantId ?: return
    val warehouseId = rememberSaveable { mutableStateOf<String?>(null) }
    val lowOnly = rememberSaveable { mutableStateOf(false) }
    var query by rememberSaveable { mutableStateOf("") }
    val warehouses = remember(tenantId) { container.catalog.observeWarehouses(tenantId) }
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val movements = remember(tenantId) { container.catalog.observeMovements(tenantId) }
        .collectAsStateWithLifecycle(initialValue = emptyList())
    // With a warehouse picked, each row holds that warehouse's stock; otherwise the sum of all.
    val products = remember(tenantId, warehouseId.value) {
        warehouseId.value?.let { container.catalog.observeProductsAt(tenantId, it) }
            ?: container.catalog.observeProducts(tenantId)
    }.collectAsStateWithLifecycle(initialValue = emptyList())
    val lowProducts = products.value.filter { it.lowStock }
    val shown = (if (lowOnly.value) lowProducts else products.value).filter {
        query.isBlank() || it.name.contains(query, ignoreCase = true) || it.sku.contains(query, ignoreCase = true)
    }

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
        item { InventoryListHeaderItem(products, warehouses, session, onNavigateTo) }
        item {
            AppCard(
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 12.dp),
                containerColor = Teal700,
                border = null,
            ) {
                SummaryRow(
                    selectedWarehouse = warehouses.value.firstOrNull { it.id == warehouseId.value },
                    totalUnits = products.value.sumOf { it.totalQty },
                    stockValue = products.value.sumOf { it.totalQty * it.tradePricePaise },
                    lowProducts = lowProducts,
                )
            }
        }
        item {
            with(InventoryFiltersItem(warehouseId, warehouses, lowProducts, lowOnly, onNavigateTo, movements)) { Content() }
        }
        item { InventoryManageItem(session, onNavigateTo) }
        item {
            Column(Modifier.padding(horizontal = 20.dp)) {
                SectionHeader(
                    if (lowOnly.value) "Low stock" else "All products",
                    actionLabel = if (lowOnly.value) "Show all" else null,
                    onAction = { lowOnly.value = false },
                )
                SearchField(value = query, onValueChange = { query = it }, placeholder = "Search product or SKU")
            }
        }
        if (shown.isEmpty()) {
            item {
                EmptyState(
                    Icons.Outlined.Inventory2,
                    if (products.value.isEmpty()) "No products yet" else "No matching products",
                    if (products.value.isEmpty()) "Add products to the catalog to track their stock." else "Try another search or filter.",
                )
            }
        } else {
            items(shown, key = { it.productId }) { row -> ProductRow(row) { onNavigateTo(Routes.product(row.productId)) } }
        }
    }
}
