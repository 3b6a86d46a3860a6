package com.raltalio.app.ui.salesteam

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

/**
 * The MutableState itself is passed so edits in the card reach the caller.
 */
internal fun LazyListScope.srPlanStatusItem(active: MutableState<Boolean>) {
    // A single item keeps the header and card together.
    item {
        SectionHeader("Status")
        AppCard(contentPadding = PaddingValues(14.dp)) {
            SrPlanStatusCardContent(active = active)
        }
    }
}
