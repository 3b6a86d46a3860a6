/*
 * Shows the placeholder for a movement list with nothing to display. When the given movements list
 * is empty, it says nothing has been logged; otherwise it suggests changing the filters.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PublishedWithChanges
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.raltalio.app.core.db.StockMovement
import com.raltalio.app.ui.components.EmptyState

@Composable
internal fun LazyItemScope.EmptyStateItem(
    movements: State<List<StockMovement>>,
) {
                // Both texts test the same condition: three stored movements with a search that
                // matches none give the no-matching title and the try-another-search hint.
                EmptyState(
                    Icons.Outlined.PublishedWithChanges,
                    if (movements.value.isEmpty()) "No movements yet" else "No matching movements",
                    if (movements.value.isEmpty()) "Stock in, sales, returns and adjustments will be logged here."
                    else "Try another search or direction filter.",
                )
}
