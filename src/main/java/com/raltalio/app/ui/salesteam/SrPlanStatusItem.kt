/*
 * Adds one lazy-list item with a "Status" header over a card whose switch reads and writes the
 * caller's MutableState, so each toggle updates the caller's state directly.
 */
package com.raltalio.app.ui.salesteam

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

/**
 * The caller owns the state, and this item only holds the reference it was given.
 */
internal fun LazyListScope.srPlanStatusItem(active: MutableState<Boolean>) {
    item {
        SectionHeader("Status")
        AppCard(contentPadding = PaddingValues(14.dp)) {
            SrPlanStatusCardContent(active = active)
        }
    }
}

/** The plan's active switch; the change is stored when the plan is saved. */
@Composable
internal fun SrPlanStatusCardContent(active: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label the row's leftover width, which pushes the switch to the end.
        Text("Active this month", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
        // Toggling writes the new value straight into the shared state, which recomposes
        // everything that reads it.
        Switch(checked = active.value, onCheckedChange = { active.value = it })
    }
}
