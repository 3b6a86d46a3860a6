/*
 * Shows a tenant's stock movements: three tenant-scoped flows from the catalog (movements,
 * products, warehouses) are collected as state, products and warehouses are indexed by id, and
 * movements are filtered by a saved text query and direction. The header totals come from the
 * unfiltered list. The list shows the search item first, then either the empty state or one card
 * per movement.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.theme.Green100
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red100
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Slate100
import com.raltalio.app.ui.theme.Slate600

@Composable
fun MovementsScreen(
    container: AppContainer,
    session: Session,
    onBack: () -> Unit,
    navigate: (String) -> Unit,
) {
    // Without a tenant id the composable returns before drawing anything.
    val tenantId = session.tenantId ?: return
    // The flow is recreated only when the tenant changes; the State object itself is kept because
    // EmptyStateItem receives it.
    val movementsState = remember(tenantId) { container.catalog.observeMovements(tenantId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    val movements by movementsState
    val products by remember(tenantId) { container.catalog.observeProducts(tenantId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    val warehouses by remember(tenantId) { container.catalog.observeWarehouses(tenantId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    // associateBy keeps the last entry for a repeated id, and the maps are rebuilt only when their
    // source lists change.
    val productMap = remember(products) { products.associateBy { it.productId } }
    val warehouseMap = remember(warehouses) { warehouses.associateBy { it.id } }
    // rememberSaveable keeps the query and direction across configuration changes; the State
    // objects go to SearchAndFilterItem.
    val queryState = rememberSaveable { mutableStateOf("") }
    val directionState = rememberSaveable { mutableStateOf<String?>(null) }
    val query by queryState
    val direction by directionState
    // A blank query matches everything; otherwise product name, note or type label must contain
    // it, ignoring case. Direction "IN" keeps positive deltas and "OUT" negative ones, so a zero
    // delta passes only when the direction is neither.
    val filtered = movements.filter { movement ->
        val product = productMap[movement.productId]
        (query.isBlank() || product?.name?.contains(query, ignoreCase = true) == true || movement.note.contains(query, ignoreCase = true) || movement.type.label.contains(query, ignoreCase = true)) &&
            when (direction) { "IN" -> movement.qtyDelta > 0; "OUT" -> movement.qtyDelta < 0; else -> true }
    }
    // Deltas +5, -2 and -3 give "+5 in / -5 out", regardless of the active filters.
    val totalIn = movements.filter { it.qtyDelta > 0 }.sumOf { it.qtyDelta }
    val totalOut = movements.filter { it.qtyDelta < 0 }.sumOf { -it.qtyDelta }

    DetailScaffold(
        title = "Stock movements",
        subtitle = "${movements.size} movements · +$totalIn in / -$totalOut out",
        onBack = onBack,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item { SearchAndFilterItem(queryState, directionState) }
            if (filtered.isEmpty()) {
                item { EmptyStateItem(movementsState) }
            } else {
                // Keying by id needs unique movement ids.
                items(filtered, key = { it.id }) { movement ->
                    val inbound = movement.qtyDelta > 0
                    AppCard(modifier = Modifier.padding(bottom = 8.dp), onClick = ProductClickAction(productMap[movement.productId], navigate), contentPadding = PaddingValues(12.dp)) {
                        MovementRowContent(if (inbound) Green700 to Green100 else Red600 to Red100, productMap[movement.productId], movement, warehouseMap, inbound)
                    }
                }
            }
        }
    }
}

/**
 * Draws empty Slate600 text on a Slate100 background with 1dp padding.
 */
@Composable
private fun UnusedSlate() {
    Box(modifier = Modifier.background(Slate100).padding(1.dp), contentAlignment = Alignment.TopStart) {
        Text("", color = Slate600)
    }
}
