/*
 * Renders a list item with a search box and a row of direction chips, and writes each choice
 * straight into two state holders that the caller owns and reads to filter its list. The query
 * holds free text; direction holds null for all, or the string "IN" or "OUT".
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raltalio.app.ui.components.SearchField
import com.raltalio.app.ui.theme.Green100
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red100
import com.raltalio.app.ui.theme.Red600

/**
 * Both states belong to the caller, so each keystroke or chip tap recomposes every reader of them.
 */
@Composable
internal fun LazyItemScope.SearchAndFilterItem(
    query: MutableState<String>,
    direction: MutableState<String?>,
) {
                // Each keystroke replaces the whole query value; nothing here trims it or changes
                // its case.
                SearchField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    placeholder = "Search product, note or type",
                )
                Spacer(Modifier.height(10.dp))
                // The chip row scrolls sideways, so chips beyond the screen width can still be
                // reached.
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // All is selected exactly when direction is null, and a tap always clears the
                    // filter instead of toggling it.
                    FilterChip(selected = direction.value == null, onClick = { direction.value = null }, label = { Text("All") },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                            selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                        ))
                    // Tapping toggles the filter: from "IN" it goes back to null, and from null or
                    // "OUT" it becomes "IN", so at most one direction chip is selected.
                    FilterChip(selected = direction.value == "IN", onClick = {
                        direction.value = if (direction.value == "IN") null else "IN"
                    }, label = { Text("Stock in") },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Green100,
                            selectedLabelColor = Green700,
                        ))
                    // Same toggle for "OUT": with direction "IN", a tap here sets "OUT" and
                    // deselects Stock in.
                    FilterChip(selected = direction.value == "OUT", onClick = {
                        direction.value = if (direction.value == "OUT") null else "OUT"
                    }, label = { Text("Stock out") },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Red100,
                            selectedLabelColor = Red600,
                        ))
                }
                Spacer(Modifier.height(8.dp))
}
