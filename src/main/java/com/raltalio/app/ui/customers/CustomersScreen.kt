/*
 * Lists the current tenant's customers with their outstanding balances and credit use. Balances
 * come from the container's customer store as a flow, and each recomposition derives the route
 * list, totals and filtered rows from the latest emission. The saveable search query and route
 * filter are shared by the search bar, route selector, clear chips and list filter. Row taps, the
 * new-customer action and header actions leave the screen through the navigate callback with route
 * strings.
 */
package com.raltalio.app.ui.customers

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.formatPaiseShort
import com.raltalio.app.ui.components.Accent
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.Btn
import com.raltalio.app.ui.components.DSegmented
import com.raltalio.app.ui.components.FilterClearChips
import com.raltalio.app.ui.components.InitialsAvatar
import com.raltalio.app.ui.components.NoResultsEmpty
import com.raltalio.app.ui.components.PageHeader
import com.raltalio.app.ui.components.RoleSplitCards
import com.raltalio.app.ui.components.SearchBar
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Teal700

@Composable
fun CustomersScreen(container: AppContainer, session: Session, navigate: (String) -> Unit) {
    // Without a tenant id the screen emits nothing; returning here also keeps the remember calls
    // below from running for a missing tenant.
    val tenantId = session.tenantId ?: return
    // Keyed on tenantId so the flow is created again only when the tenant changes, not on every
    // recomposition.
    val balancesFlow = remember(tenantId) { container.customers.observeBalances(tenantId) }
    // Until the flow emits, the list is empty, so the first frame shows zero counts and the empty
    // branch.
    val customers by balancesFlow.collectAsStateWithLifecycle(emptyList())
    // rememberSaveable keeps the typed query across configuration changes and saved-state
    // restoration.
    var query by rememberSaveable { mutableStateOf("") }
    // Null means no route filter, which is how "All routes" is represented in the selector
    // options.
    var routeFilter by rememberSaveable { mutableStateOf<String?>(null) }
    // Built from the full list rather than the filtered one, so the selector keeps every option
    // while a filter is active; e.g. routes B, A, B become A, B.
    val routes = customers.map { it.route }.distinct().sorted()
    // A row must pass both the route and the query test; an empty or blank query passes every row.
    val filtered = customers.filter { c ->
        val routeMatch = routeFilter == null || c.route == routeFilter
        // Name and contact name match ignoring case, while phone is a plain case-sensitive
        // substring match; e.g. "ram" matches "Ramesh Stores".
        val queryMatch = query.isBlank() || c.name.contains(query, true) ||
            c.contactName.contains(query, true) || c.phone.contains(query)
        routeMatch && queryMatch
    }
    // Totals use all customers, so the summary tiles do not change when the list is filtered.
    val totalOutstanding = customers.sumOf { it.outstandingPaise }
    // A zero or negative limit means no credit line, not a zero limit; e.g. limit 5000 with
    // outstanding 6000 counts, limit 0 with outstanding 6000 does not.
    val overLimitCount = customers.count { it.creditLimitPaise > 0 && it.outstandingPaise > it.creditLimitPaise }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
        item {
            PageHeader(
                title = "Customers",
                caption = "${customers.size} customers · ${routes.size} routes",
                actions = { CustomersScreenHeaderActions(session, navigate) },
            )
        }
        item {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                RoleSplitCards(
                    caption = "Tap a tile for today's quick action",
                    firstLabel = "Total outstanding",
                    firstValue = formatPaiseShort(totalOutstanding),
                    firstSubtitle = "${customers.count { it.outstandingPaise > 0 }} with balance",
                    secondLabel = "Active customers",
                    secondValue = customers.count { it.active }.toString(),
                    secondSubtitle = "across ${routes.size} routes",
                    thirdLabel = "Over credit limit",
                    thirdValue = overLimitCount.toString(),
                    thirdSubtitle = if (overLimitCount > 0) "Adjust limit or block order" else "Nobody is over",
                    first = Accent.Teal, second = Accent.Green, third = Accent.Red,
                )
            }
            Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                SearchBar(query, { query = it }, "Search name, code or phone")
                // The selector appears only with two or more routes. If a saved route filter is
                // active while only one route remains, the clear chip below is still the way to
                // reset it.
                if (routes.size > 1) {
                    Spacer(Modifier.height(8.dp))
                    // The explicit type argument makes each pair's key a String?, so the mapped
                    // routes can be appended after the null "All routes" entry.
                    val routeOptions = listOf(null to "All routes") +
                        routes.map<String, Pair<String?, String>> { r -> r to r }
                    DSegmented(
                        options = routeOptions,
                        selected = routeFilter,
                        onSelect = { routeFilter = it },
                    )
                }
                // Clear chips appear only while some filter is in effect; each chip resets only
                // its own filter.
                if (routeFilter != null || query.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    FilterClearChips(routeFilter, { routeFilter = null }, "Route", query, { query = "" }, "Search")
                }
            }
        }
        // This branch covers both an empty store and filters matching nothing. The first argument
        // tells NoResultsEmpty which of the two it is.
        if (filtered.isEmpty()) {
            item {
                NoResultsEmpty(customers.isEmpty(), "No customers yet", "Tap + to add your first customer.",
                    action = { Btn("+ New customer") { navigate("customer/new") } },
                )
            }
        } else {
            // Keying by customerId keeps each card's identity stable as rows come and go with
            // filtering.
            items(filtered, key = { it.customerId }) { c ->
                CustomerCard(c) { navigate("customer/${c.customerId}") }
            }
        }
    }
}

@Composable
private fun CustomerCard(c: CustomerBalance, onClick: () -> Unit) {
    // Same over-limit rule as the header count, so the red styling and the tile agree.
    val overLimit = c.creditLimitPaise > 0 && c.outstandingPaise > c.creditLimitPaise
    Column(Modifier.padding(horizontal = 20.dp, vertical = 5.dp)) {
        AppCard(onClick = onClick, contentPadding = PaddingValues(14.dp)) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    InitialsAvatar(c.name, size = 42.dp)
                    Spacer(Modifier.width(11.dp))
                    Column(Modifier.weight(1f)) {
                        Text(c.name, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.height(2.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier.clip(RoundedCornerShape(4.dp))
                                    .background(MaterialTheme.colorScheme.surfaceVariant)
                                    .padding(horizontal = 5.dp, vertical = 1.dp),
                            ) { Text(c.route, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                            Spacer(Modifier.width(6.dp))
                            Icon(Icons.Outlined.Phone, null, Modifier.size(11.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                            Spacer(Modifier.width(2.dp))
                            Text(c.phone, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    // Right column: outstanding amount with its status caption, aligned to the end.
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            formatPaise(c.outstandingPaise),
                            style = MaterialTheme.typography.titleSmall,
                            color = if (overLimit) Red600 else MaterialTheme.colorScheme.onSurface,
                        )
                        // Zero or negative balances read "settled" in green.
                        Text(
                            if (c.outstandingPaise > 0) "outstanding" else "settled",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (c.outstandingPaise > 0) MaterialTheme.colorScheme.onSurfaceVariant else Green700,
                        )
                    }
                }
                // Only customers with a positive limit get the utilisation bar; the others take
                // the else branch below.
                if (c.creditLimitPaise > 0) {
                    Spacer(Modifier.height(10.dp))
                    // Float division, clamped to 0..1; e.g. 7500 of 10000 gives 0.75, while 12000
                    // of 10000 is capped at 1.0, and a negative balance gives 0.
                    val utilisation = (c.outstandingPaise.toFloat() / c.creditLimitPaise).coerceIn(0f, 1f)
                    // Grey track at full width, with the filled portion drawn inside it.
                    Box(
                        Modifier.fillMaxWidth().height(5.dp).clip(CircleShape)
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                    ) {
                        // Fills the fraction of the track given by utilisation, red when over
                        // limit and teal otherwise.
                        Box(
                            Modifier.fillMaxWidth(utilisation).height(5.dp).clip(CircleShape)
                                .background(if (overLimit) Red600 else Teal700),
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.Top) {
                        Text(
                            "Limit ${formatPaiseShort(c.creditLimitPaise)}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.weight(1f),
                        )
                        // Because of the clamp, the label never exceeds 100% even for over-limit
                        // customers, and toInt truncates, so 0.759 reads 75%.
                        Text(
                            "${(utilisation * 100).toInt()}% used",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (overLimit) Red600 else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                } else {
                    // Reached when the limit is zero or negative, matching the header's rule that
                    // such customers have no credit line.
                    Spacer(Modifier.height(6.dp))
                    Text("No credit line · cash only", style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}
