/*
 * Renders the tenant dashboard as one scrolling list. DashboardScreen subscribes to three flows
 * keyed by the tenant id: dashboard data, per-order credits and the customer list. It then uses
 * those values and the session to decide which rows appear. The private composables draw the trial
 * banner, the guided-setup card and the best-seller card, and QuickAction is a reusable navigation
 * tile. Each flow is remembered per tenant, so it is re-created only when the tenant id changes,
 * and it is collected with lifecycle awareness.
 */
package com.raltalio.app.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.repo.DashboardData
import com.raltalio.app.core.util.daysRemaining
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Amber100

@Composable
fun DashboardScreen(container: AppContainer, session: Session, navigate: (String) -> Unit) {
    // A session without a tenant id renders nothing, because the function returns before any flow
    // is remembered or collected.
    val tenantId = session.tenantId ?: return
    // Single consolidated dashboard read, re-subscribed only when the tenant changes.
    val dashboardState = remember(tenantId) { container.reports.observeDashboard(tenantId) }
        .collectAsStateWithLifecycle(initialValue = DashboardData())
    // The State object is kept alongside this delegated value because several sections below take
    // dashboardState itself rather than a snapshot of it.
    val dashboard by dashboardState
    // The credit map is empty until the first emission, so recent orders can render before any
    // credits arrive.
    val creditByOrder = remember(tenantId) { container.returns.observeOrderCredits(tenantId) }
        .collectAsStateWithLifecycle(initialValue = emptyMap())
    val stats = dashboard.stats
    // daysLeft is null when the session has no trial end date, and that null alone is enough to
    // hide the trial banner.
    val daysLeft = session.trialEndsAt?.let { daysRemaining(it) }
    // Guided-setup: null until the customer list has loaded, so the card doesn't flash.
    val customers by remember(tenantId) { container.customers.observeCustomers(tenantId) }
        .collectAsStateWithLifecycle(initialValue = null)
    // Until the first emission this reads the default DashboardData() passed as the initial value.
    val nothingYet = stats.totalProducts == 0
    // A delegated property cannot be smart-cast, so the non-null check is repeated with !!; a list
    // that has not loaded yet (null) never counts as having no parties.
    val noParties = customers != null && customers!!.isEmpty()

    // Rows are added conditionally, so the number of items depends on trial status, role and the
    // data that has loaded.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
            item { with(DashboardHeaderItem(session, navigate)) { Content() } }
            // Trial expiry — only during TRIAL.
            if (daysLeft != null && session.tenantStatus == TenantStatus.TRIAL) {
                item { TrialBanner(daysLeft) { navigate(Screen.MySubscription.route) } }
            }
            // Guided-setup card for a tenant-admin while products or parties are still missing;
            // appears after the trial banner so both can show.
            if (session.role.isTenantAdmin && customers != null && (nothingYet || noParties)) {
                item { DashboardGettingStartedCard(nothingYet, noParties, navigate) }
            }
            item { with(DashboardItemContent(stats = stats, dataState = dashboardState, session = session, navigate = navigate)) { Content() } }
            item { DashboardStatsItem(stats, navigate)(this) }
            item { QuickActionsItem(session, navigate) }
            item { NeedsAttentionSection(stats, navigate, dashboardState) }
            item { RecentOrdersSection(navigate, dashboardState, creditByOrder) }
            // When the list is empty, the whole card is left out rather than shown with no rows.
            if (dashboard.topProducts.isNotEmpty()) {
                item { TopProductsCard(dashboard) }
            }
            item { DashboardItemContent(navigate, session, stats, dashboardState)(this) }
        }
}

/** One quick-nav tile: a tinted icon disc over a short caption. */
@Composable
internal fun QuickAction(
    label: String, icon: ImageVector, tint: Color, enabled: Boolean,
    modifier: Modifier = Modifier, onClick: () -> Unit,
) {
    // The clip comes before clickable so the ripple follows the rounded corners. The padding comes
    // after it, so the padded area still responds to taps.
    Column(
        modifier = modifier.clip(RoundedCornerShape(14.dp))
            .clickable(enabled = enabled, onClick = onClick).padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A disabled tile swaps the tinted disc for surfaceVariant and dims its icon and caption,
        // so its state shows without relying on the tint.
        Box(
            Modifier.size(48.dp).clip(CircleShape).background(
                if (enabled) tint.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant
            ),
            contentAlignment = Alignment.Center,
        ) {
            // The content description is null because the caption below already names the action.
            Icon(
                icon, null, Modifier.size(22.dp),
                tint = if (enabled) tint else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
            )
        }
        Spacer(Modifier.height(7.dp))
        Text(
            label, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center, maxLines = 2,
            color = if (enabled) MaterialTheme.colorScheme.onBackground
            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
        )
    }
}

/** Names of screens the dashboard opens. */
private enum class Screen(val route: String) { MySubscription(Routes.Subscription) }

/** Amber card with the days left in the trial; tapping it opens the subscription. */
@Composable
private fun TrialBanner(daysLeft: Long, onClick: () -> Unit) {
    Box(Modifier.padding(horizontal = 20.dp).padding(top = 8.dp)) {
        AppCard(onClick = onClick, containerColor = Amber100, contentPadding = PaddingValues(14.dp)) {
            // A trial end date in the past gives a negative count, which is shown as 0; for
            // example, -3 displays "0 days left".
            Text("Trial · ${daysLeft.coerceAtLeast(0)} days left", style = MaterialTheme.typography.titleSmall, color = Color(0xFF92400E))
            Text("Choose a plan to keep billing after the trial.", style = MaterialTheme.typography.bodySmall, color = Color(0xFF92400E))
        }
    }
}

/** Guided setup: links to add the first product and the first party while they are missing. */
@Composable
private fun DashboardGettingStartedCard(nothingYet: Boolean, noParties: Boolean, navigate: (String) -> Unit) {
    Column(Modifier.padding(horizontal = 20.dp)) {
        SectionHeader("Get started")
        AppCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)) {
            // Each link is shown on its own flag, so both appear when products and parties are
            // both missing.
            if (nothingYet) TextButton(onClick = { navigate(Routes.ProductNew) }) { Text("Add your first product") }
            if (noParties) TextButton(onClick = { navigate(Routes.CustomerNew) }) { Text("Add your first party") }
        }
    }
}

/** Best sellers with quantity sold and revenue. */
@Composable
private fun TopProductsCard(dashboard: DashboardData) {
    Column(Modifier.padding(horizontal = 20.dp)) {
        SectionHeader("Top products")
        AppCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)) {
            // The index is used only to skip the divider after the last row; for example, 3
            // products get 2 dividers.
            dashboard.topProducts.forEachIndexed { idx, p ->
                Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The name takes the remaining width by weight and is cut to one line, so the
                    // quantity and revenue label on the right keeps its full size.
                    Text(p.name, style = MaterialTheme.typography.bodyMedium, maxLines = 1, modifier = Modifier.weight(1f))
                    Text("${p.qty} sold · ${formatPaise(p.revenuePaise)}", style = MaterialTheme.typography.labelLarge)
                }
                if (idx != dashboard.topProducts.lastIndex) DividerLine()
            }
        }
    }
}
