/*
 * Draws the trial watchlist and a fixed footer as the content of one lazy-list item. It reads the
 * shared overviews state and keeps only tenants on trial. Those tenants and the navigate callback
 * go to PlatformTrialsList, and the value that call yields is invoked at once as the card's
 * content. Reading overviews.value makes the section recompose whenever the overview list changes.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

/** Trial watchlist section and footer of the platform home list. */
@Composable
internal fun LazyItemScope.PlatformHomeTrialWatchlist(
    overviews: State<List<TenantOverview>>,
    navigate: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
    ) {
        SectionHeader(title = "Trial watchlist")
        // Only an exact "TRIAL" status counts. An empty result shows the placeholder card instead.
        val trialTenants = overviews.value.filter { it.status == "TRIAL" }
        if (trialTenants.isEmpty()) {
            // The placeholder card appears only when no overview has the exact status "TRIAL",
            // including when overviews is still empty.
            AppCard(
                padding = PaddingValues(14.dp),
            ) {
                Text(
                    text = "No trial tenants right now.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            AppCard(
                padding = PaddingValues(horizontal = 14.dp, vertical = 4.dp),
            ) {
                // The trailing () calls the value returned by PlatformTrialsList(trialTenants,
                // navigate), which composes the trial rows inside this card. Taps on those rows
                // reach navigate.
                PlatformTrialsList(trialTenants, navigate)()
            }
        }
        // The footer shows whether or not any trials exist.
        Spacer(Modifier.height(14.dp))
        // The footer is fixed text and sits outside both cards.
        Text(
            text = "Platform admin · Sample SaaS control plane",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
}
