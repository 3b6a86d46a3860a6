/*
 * Puts a "Routes" section header, inset 2dp on each side, above a card with 14dp padding whose
 * body comes from SrRoutesCardContent.
 */
package com.raltalio.app.ui.salesteam

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.SrPerformance
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

@Composable
internal fun SrRoutesCard(
    performance: SrPerformance,
    session: Session,
) {
    SectionHeader(
        title = "Routes",
        modifier = Modifier.padding(horizontal = 2.dp),
    )
    AppCard(contentPadding = PaddingValues(14.dp)) {
        // Both arguments are passed through unchanged, so the card supplies only the frame and
        // padding.
        SrRoutesCardContent(performance, session)
    }
}
