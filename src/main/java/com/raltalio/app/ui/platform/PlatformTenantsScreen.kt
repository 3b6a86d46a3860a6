/*
 * Lists every distributor tenant overview for the platform owner, filters it in memory by free
 * text and an optional status, and opens a tenant's detail route when its card is tapped.
 * PlatformTenantsScreen collects the overview stream, keeps query and status in saveable state,
 * and rebuilds the filtered list on each recomposition. The header, the empty state and the cards
 * are all items of one LazyColumn. TenantOverviewCard draws each tenant and lays out its figures
 * through OverviewMetric as equal-width columns.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.formatShortDate
import com.raltalio.app.core.util.formatPaiseShort
import com.raltalio.app.ui.components.AppButton
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700

/** Platform owner: every distributor workspace in one view — search, status
 *  filter, and the metrics that matter per tenant. Tap a row to act on it. */
@Composable
fun PlatformTenantsScreen(container: AppContainer, session: Session, onBack: () -> Unit, navigate: (String) -> Unit) {
    // remember keeps the same stream across recompositions so collection is not restarted; until
    // the first emission the list is empty, so the "No distributors onboarded" state shows until
    // data arrives.
    val overviews by remember { container.saas.observeOverviews() }.collectAsStateWithLifecycle(initialValue = emptyList())
    // rememberSaveable keeps the search text across configuration changes and process recreation.
    var query by rememberSaveable { mutableStateOf("") }
    // Null means no status filter, which is what the "All" chip selects.
    var status by rememberSaveable { mutableStateOf<String?>(null) }
    // Both conditions must hold. Name, code and owner match ignoring case, while phone is matched
    // case-sensitively as typed. A blank query such as "  " matches everything. Example: query
    // "ab" with status "TRIAL" keeps only trial tenants whose name, code or owner contains "ab" in
    // any case.
    val filtered = overviews.filter { o ->
        (status == null || o.status == status) &&
            (query.isBlank() || o.name.contains(query, true) || o.code.contains(query, true) ||
                o.phone.contains(query) || o.ownerName.contains(query, true))
    }
    // The subtitle uses the unfiltered total, so it stays fixed while the user searches or picks a
    // chip.
    DetailScaffold(
        title = "Workspaces", subtitle = "${overviews.size} distributor tenants", onBack = onBack,
        actions = { IconButton(onClick = { navigate("platform/new") }) { Icon(Icons.Rounded.Add, "New distributor") } },
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            // The header is a lazy item rather than a pinned bar, so it scrolls away with the
            // cards.
            item {
                // Chip counts come from all overviews and ignore the query, so three trial tenants
                // still show "Trial 3" when a search hides them. Tapping a selected status chip
                // sets the same value again, so only "All" clears the filter.
                com.raltalio.app.ui.components.FilterHeader(
                    query = query, onQueryChange = { query = it }, searchPlaceholder = "Search name, code, phone or owner",
                    metric = { Text("${overviews.size} ${if (overviews.size == 1) "workspace" else "workspaces"}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium) },
                    chips = {
                        FilterChip(selected = status == null, onClick = { status = null }, label = { Text("All ${overviews.size}") })
                        listOf("ACTIVE" to "Active", "TRIAL" to "Trial", "PENDING" to "Pending", "PAST_DUE" to "Past due", "SUSPENDED" to "Suspended").forEach { (value, label) ->
                            FilterChip(selected = status == value, onClick = { status = value },
                                label = { Text("$label ${overviews.count { it.status == value }}") })
                        }
                    },
                )
            }
            // The wording compares overviews with filtered to tell "nothing onboarded yet" apart
            // from "everything filtered out". Card items are keyed by tenantId, so rows keep their
            // identity when filtering removes or reorders them.
            if (filtered.isEmpty()) {
                item {
                    com.raltalio.app.ui.components.EmptyState(
                        title = if (overviews.isEmpty()) "No distributors onboarded" else "No workspaces match",
                        message = if (overviews.isEmpty()) "Create the first distributor to start handing out workspaces."
                                  else "Try another search or clear the status filter.",
                        action = { AppButton(text = "Onboard distributor", leading = Icons.Rounded.Add, onClick = { navigate("platform/new") }) },
                    )
                }
            } else items(filtered, key = { it.tenantId }) { o ->
                TenantOverviewCard(o) { navigate("platform/tenant/${o.tenantId}") }
            }
        }
    }
}

/**
 * The whole card is clickable through AppCard's onClick. It shows a header row, then a metrics
 * row, then a trial line only for TRIAL tenants.
 */
@Composable
private fun TenantOverviewCard(overview: TenantOverview, onClick: () -> Unit) {
    // This outer Column only adds 4dp of vertical spacing between cards in the list.
    Column(Modifier.padding(vertical = 4.dp)) {
    AppCard(onClick = onClick, contentPadding = PaddingValues(14.dp)) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(42.dp).clip(RoundedCornerShape(12.dp)).background(Teal100),
                    contentAlignment = Alignment.Center,
                ) {
                    // take(1) on an empty name yields an empty badge instead of throwing.
                    Text(overview.name.take(1).uppercase(), fontWeight = FontWeight.Bold, color = Teal700,
                        style = MaterialTheme.typography.titleMedium)
                }
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives this column the leftover width, so the pill and chevron keep
                // their size and a long name ellipsizes on one line.
                Column(Modifier.weight(1f)) {
                    Text(overview.name, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // This line has no overflow setting, so text past one line is clipped rather
                    // than ellipsized.
                    Text("${overview.code} · ${overview.ownerName}", style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                }
                StatusPillFor(overview.status)
                Spacer(Modifier.width(2.dp))
                Icon(Icons.Rounded.ChevronRight, null, Modifier.size(17.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f))
            }
            Spacer(Modifier.height(10.dp))
            Row {
                // Plan codes are shown in sentence case, for example "BASIC" becomes "Basic".
                OverviewMetric("Plan", overview.planCode.lowercase().replaceFirstChar { it.uppercase() })
                OverviewMetric("Users", overview.users.toString())
                OverviewMetric("Products", overview.products.toString())
                OverviewMetric("Orders/mo", overview.ordersThisMonth.toString())
                // A zero MRR shows "Trial" whatever the status is. Only a positive amount is
                // shortened by formatPaiseShort.
                OverviewMetric("MRR", if (overview.mrrPaise > 0L) formatPaiseShort(overview.mrrPaise) else "Trial")
            }
            if (overview.status == "TRIAL") {
                Spacer(Modifier.height(8.dp))
                // A null trialEndsAt renders as a dash instead of a date.
                Text("Trial ends ${overview.trialEndsAt?.let(::formatShortDate) ?: "—"} · ${overview.phone}",
                    style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
    }
}

/**
 * Declared on RowScope so weight is reachable; each call takes an equal share, so the five metrics
 * each get a fifth of the row.
 */
@Composable
private fun RowScope.OverviewMetric(label: String, value: String) {
    Column(Modifier.weight(1f)) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        // Limiting values to one line keeps all metric columns the same height.
        Text(value, style = MaterialTheme.typography.labelLarge, maxLines = 1)
    }
}
