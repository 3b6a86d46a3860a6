/*
 * Renders a single non-interactive row telling the user when their trial ends: a leading icon, two
 * lines of amber-toned text and a trailing chevron, laid out horizontally.
 */
package com.raltalio.app.ui.more

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.util.formatDate
import com.raltalio.app.ui.theme.Amber600

/**
 * The trialEndsAt value is passed unchanged to formatDate, so it must be in whatever form that
 * helper expects.
 */
@Composable
internal fun TrialEndsRow(trialEndsAt: Long) {
    // Vertical centering keeps the 20dp icon and the chevron aligned with the middle of the
    // two-line text column.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Outlined.WorkspacePremium,
            contentDescription = null,
            tint = Amber600,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(10.dp))
        // Weight 1 gives the column all leftover width, which pushes the chevron to the row's
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            // Both lines use the same fixed color instead of a theme color, so they don't follow
            // dark or dynamic themes.
            Text(
                "Trial ends ${formatDate(trialEndsAt)}",
                style = MaterialTheme.typography.titleSmall,
                color = Color(0xFF92400E),
            )
            Text(
                "Choose a plan to keep billing after the trial.",
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFF92400E),
            )
        }
        Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = Amber600)
    }
}
