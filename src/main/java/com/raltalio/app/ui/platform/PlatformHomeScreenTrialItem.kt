package com.raltalio.app.ui.platform

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

/** Trial watchlist section and footer of the platform home list. */
@Composable
internal fun LazyItemScope.PlatformHomeTrialWatchlist(
    overviews: State<List<TenantOverview>>,
    onTrialClick: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
    ) {
        SectionHeader(title = "Trial watchlist")
        // Only an exact "TRIAL" status counts. An empty result shows the placeholder card instead.
        val trialTenants = overviews.value.filter { it.status == "TRIAL" }
        if (trialTenants.isEmpty()) {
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
                PlatformHomeTrialRows(trialTenants, onTrialClick)
            }
        }
        // The footer shows whether or not any trials exist.
        Spacer(Modifier.height(14.dp))
        Text(
            text = "Platform admin · Sample SaaS control plane",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun PlatformHomeTrialRows(
    trials: List<TenantOverview>,
    onTenantClick: (String) -> Unit,
) {
    trials.forEachIndexed { index, t ->
        var pressed by remember(t.tenantId, t.businessName) { mutableStateOf(false) }
        val scale by
            animateFloatAsState(
                targetValue = if (pressed) 0.98f else 1f,
                label = "trial_online_press",
            )
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .graphicsLayer {
                        // Scale is applied at the layer level, so the 0.98 press shrink does not
                        // change the row's measured size or move its neighbours.
                        scaleX = scale
                        scaleY = scale
                    }
                    .pointerInput(t.tenantId, t.businessName) {
                        // tryAwaitRelease returns on both release and cancellation, so pressed is
                        // always cleared after a press, even when the gesture is dropped.
                        detectTapGestures(
                            onPress = {
                                pressed = true
                                tryAwaitRelease()
                                pressed = false
                            },
                            onTap = { onTenantClick(t.businessName) },
                        )
                    },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(t.businessName, fontWeight = FontWeight.SemiBold)
                Text(
                    "Trial until ${t.subscriptionExpiresAtDisplay ?: "—"}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(
                    "${t.usersUsed}/${t.maxUsers} users · ${t.branchesUsed}/${t.maxShops} branches",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Dividers go only between rows, so a single trial tenant gets none.
        if (index != trials.lastIndex) {
            HorizontalDivider(Modifier.padding(start = 8.dp))
        }
    }
}
