/*
 * Shows platform-wide workspace statistics as a two-by-two grid of stat tiles, all fed from one
 * PlatformStats snapshot held in a Compose State. Each tile reads stats.value while composing, so
 * a new snapshot recomposes the grid. The fourth tile derives its figure by annualising the
 * monthly revenue rather than reading a stored field.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.repo.PlatformStats
import com.raltalio.app.core.util.formatPaiseShort
import com.raltalio.app.ui.components.StatTile
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Violet700

@Composable
internal fun PlatformStatCards(stats: State<PlatformStats>) {
    // The 20dp horizontal padding applies to both rows, so the grid is inset equally from either
    // edge.
    Column(Modifier.padding(horizontal = 20.dp)) {
        // The top gap separates the grid from whatever sits above it.
        Spacer(Modifier.height(12.dp))
        // Each tile takes weight 1, so the two tiles split the row width equally after the 10dp
        // gap.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // This tile shows two counters: the total as its value and the active count as its
            // subtitle.
            StatTile(
                label = "Workspaces",
                value = "${stats.value.tenants}",
                icon = Icons.Outlined.Storefront,
                color = Teal700,
                modifier = Modifier.weight(1f),
                subtitle = "${stats.value.active} active",
            )
            // The subtitle is fixed text and does not change with the trial count.
            StatTile(
                label = "On trial",
                value = "${stats.value.trials}",
                icon = Icons.Outlined.WorkspacePremium,
                color = Amber600,
                modifier = Modifier.weight(1f),
                subtitle = "Needs follow-up",
            )
        }
        // The 10dp vertical gap matches the horizontal spacing between tiles.
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The value is the suspended count, and the subtitle is a fixed label.
            StatTile(
                label = "Suspended",
                value = "${stats.value.suspended}",
                icon = Icons.Outlined.Groups,
                color = Red600,
                modifier = Modifier.weight(1f),
                subtitle = "Billing issues",
            )
            // Annual run-rate projected from the monthly recurring revenue
            StatTile(
                label = "ARR run-rate",
                value = formatPaiseShort(stats.value.mrrPaise * 12),
                icon = Icons.Outlined.Payments,
                color = Violet700,
                modifier = Modifier.weight(1f),
                subtitle = "Annualised",
            )
        }
    }
}
