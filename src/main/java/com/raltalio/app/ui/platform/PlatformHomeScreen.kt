/*
 * Builds the platform admin's home screen as one scrolling list: a greeting header with a shortcut
 * to the new-tenant form, stat cards, quick actions, a tenant directory and a trial-ending
 * watchlist. Tenant overviews and platform stats come from two flows on `container.saas`,
 * collected once here. The overviews State goes unread to the directory and watchlist, and each
 * reads it itself. The helpers below draw tenant rows capped at six, an empty-directory hint, a
 * status pill resolved from a plain string and a tinted action card.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.repo.PlatformStats
import com.raltalio.app.core.util.greeting
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.TenantStatusPill
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Blue
import com.raltalio.app.ui.theme.Content3

@Composable
fun PlatformHomeScreen(container: AppContainer, session: Session, navigate: (String) -> Unit) {
    // remember keeps one flow instance across recompositions, so collection is not restarted on
    // each redraw; until the first emission every section sees an empty list, and collection
    // pauses while the lifecycle is below STARTED.
    val overviews = remember { container.saas.observeOverviews() }.collectAsStateWithLifecycle(emptyList())
    // A default PlatformStats() is what the stat cards show before the flow emits.
    val stats = remember { container.saas.observePlatformStats() }.collectAsStateWithLifecycle(
        PlatformStats(),
    )

    // Each section is a single item, so the list composes whole sections as they scroll into view;
    // the bottom padding keeps the last section off the screen edge.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 28.dp),
    ) {
        // ── Header: greeting + platform summary ─────────────────────────
        item {
            Column(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                GreetingRow(session = session)
                // A starter tenant is provisioned through the new-workspace form, whose starter
                // catalog option is on for extra tenants.
                TextButton(onClick = { navigate(Routes.PlatformNewTenant) }) {
                    Text("Provision starter tenant", color = Blue, fontSize = 12.sp)
                }
            }
        }

        // ── Platform overview stats ──────────────────────────────────────
        item { PlatformStatCards(stats) }

        // ── Quick actions (new workspace, all tenants, plans) ────────────
        item { with(PlatformActionsItem(navigate)) { invoke() } }

        // ── Tenants directory ────────────────────────────────────────────
        item { WorkspacesSection(navigate, overviews) }

        // ── Trials ending ────────────────────────────────────────────────
        item { PlatformHomeTrialWatchlist(overviews, navigate) }
    }
}

/** Greets the signed-in platform admin by name. */
@Composable
private fun GreetingRow(session: Session) {
    Column {
        // The comma is appended here, so greeting() supplies only the salutation and the user's
        // name sits on its own line below.
        Text(greeting() + ",", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(session.userName, style = MaterialTheme.typography.bodySmall, color = Content3)
    }
}

/** The console's workspace rows; at most six are listed, the rest through View all. */
@Composable
internal fun WorkspaceRows(overviews: State<List<TenantOverview>>, navigate: (String) -> Unit) {
    // Rows follow the order the flow emits; with nine overviews the first six are drawn and three
    // are left out, and an empty list draws nothing, so callers pair this with NoWorkspacesHint.
    overviews.value.take(6).forEach { overview ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { navigate(Routes.platformTenant(overview.tenantId)) }
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Avatar circle: the brand blue at 12% alpha behind the tenant's initial.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(Blue.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                // take(1) on an empty name yields an empty string, leaving the circle blank rather
                // than throwing.
                Text(
                    overview.name.take(1),
                    color = Blue,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the text column take all remaining width, which pushes the status
            // pill to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(overview.name, style = MaterialTheme.typography.titleSmall)
                // With 3 users, 12 products and 40 orders this reads "3 users · 12 products · 40
                // orders this month"; counts are not pluralised, so 1 shows as "1 users".
                Text(
                    "${overview.users} users · ${overview.products} products · ${overview.ordersThisMonth} orders this month",
                    style = MaterialTheme.typography.bodySmall,
                    color = Content3,
                )
            }
            StatusPillFor(overview.status)
        }
    }
}

@Composable
internal fun NoWorkspacesHint() {
    Text("No tenants yet.", color = Content3, fontSize = 13.sp)
}

// Unknown status names render no pill.
@Composable
fun StatusPillFor(status: String) {
    // valueOf needs an exact, case-sensitive match to a TenantStatus constant and throws
    // otherwise; runCatching turns that failure into null.
    val mapped = runCatching { TenantStatus.valueOf(status) }.getOrNull()
    if (mapped != null) TenantStatusPill(mapped)
}

/**
 * Tinted icon card with a label and a one-line hint; the modifier goes to the outer AppCard, so
 * callers can size or weight it within a row.
 */
@Composable
internal fun PlatformAction(
    label: String,
    hint: String,
    icon: ImageVector,
    tint: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    AppCard(modifier = modifier, onClick = onClick, contentPadding = PaddingValues(12.dp)) {
        Column {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(tint.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                // A null content description leaves the icon out of accessibility output, so
                // screen readers rely on the label text.
                Icon(icon, null, tint = tint, modifier = Modifier.size(18.dp))
            }
            Spacer(Modifier.height(8.dp))
            Text(label, style = MaterialTheme.typography.labelLarge)
            // The hint is held to one line; longer text ends in an ellipsis instead of wrapping.
            Text(hint, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
