/*
 * Renders a list of tenants with one clickable row each, and passes the route built from that
 * row's tenant id to the `navigate` callback. The class is itself a composable function value, so
 * callers build it with a fixed list and callback and then invoke it inside composition. An empty
 * list renders an empty column.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.core.util.formatShortDate
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Amber600

internal class PlatformTrialsList(
    private val trials: List<TenantOverview>,
    private val navigate: (String) -> Unit,
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        Column {
            // The index is used only to decide whether a divider follows the row.
            trials.forEachIndexed { i, tenant ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { navigate(Routes.platformTenant(tenant.tenantId)) }
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // `weight(1f)` gives the text column all leftover width, which pushes the
                    // badge and chevron to the row's end.
                    Column(Modifier.weight(1f)) {
                        Text(
                            tenant.name, style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Medium,
                        )
                        // A null `trialEndsAt` shows a dash, so 3 products and no end date read
                        // "Ends — · 3 products".
                        Text(
                            "Ends ${tenant.trialEndsAt?.let { formatShortDate(it) } ?: "—"} · ${tenant.products} products",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    Text("Trial", style = MaterialTheme.typography.labelMedium, color = Amber600)
                    Spacer(Modifier.width(4.dp))
                    // A null content description marks the chevron as decorative for accessibility
                    // services.
                    Icon(
                        Icons.Rounded.ChevronRight, null, Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Dividers go only between rows, so 3 trials get 2 dividers and a single trial
                // gets none.
                if (i != trials.lastIndex) DividerLine()
            }
        }
    }
}
