/*
 * Renders the ledger screen for the session's tenant as one scrolling list: three summary cards, a
 * search field, and a toggle between customer balances and ledger entry history. LedgerScreen
 * collects three flows from the container (balances, entries and dashboard totals). It keeps the
 * tab, query and dues-only switch in saveable state and re-filters both lists on every
 * recomposition. Balances are indexed by customer id so entry rows can show a name. Each row takes
 * a click callback that navigates to that row's customer route. All amounts are integers in paise,
 * rendered through formatPaise.
 */
package com.raltalio.app.ui.ledger

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.SwapVert
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.Undo
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.LedgerEntry
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.repo.DashboardData
import com.raltalio.app.core.util.formatDateTime
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.EmptyState
import com.raltalio.app.ui.components.InitialsAvatar
import com.raltalio.app.ui.components.ScreenTitle
import com.raltalio.app.ui.components.TrendStatCard
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Amber100
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Blue100
import com.raltalio.app.ui.theme.Blue700
import com.raltalio.app.ui.theme.Green100
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Slate100
import com.raltalio.app.ui.theme.Slate600
import com.raltalio.app.ui.theme.Violet100
import com.raltalio.app.ui.theme.Violet700

@Composable
fun LedgerScreen(container: AppContainer, session: Session, navigate: (String) -> Unit) {
    // With no tenant the function returns before creating any state, so nothing is drawn for this
    // session.
    val tenantId = session.tenantId ?: return
    // remember is keyed on tenantId, so each flow is built once per tenant rather than on every
    // recomposition. The initial value stays on screen until the flow first emits.
    val customers by remember(tenantId) { container.customers.observeBalances(tenantId) }.collectAsStateWithLifecycle(emptyList())
    val entries by remember(tenantId) { container.reports.observeLedgerEntries(tenantId) }.collectAsStateWithLifecycle(emptyList())
    val dash by remember(tenantId) { container.reports.observeDashboard(tenantId) }.collectAsStateWithLifecycle(DashboardData())
    // rememberSaveable keeps the tab, query and switch across configuration changes. Tab 0 means
    // the customers list and tab 1 means history.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var query by rememberSaveable { mutableStateOf("") }
    var duesOnly by rememberSaveable { mutableStateOf(false) }
    // Rebuilt only when the balances list changes. Entries whose customerId is missing here fall
    // back to an empty name below.
    val byId = remember(customers) { customers.associateBy { it.customerId } }

    // A positive outstanding balance counts as due and a negative one as an advance. For example,
    // balances of 500, -200 and 0 give totalDue 500 and advances 200.
    val totalDue = customers.sumOf { it.outstandingPaise.coerceAtLeast(0) }
    val advances = customers.sumOf { (-it.outstandingPaise).coerceAtLeast(0) }
    // A limit of zero or less means no limit. Only a strict excess counts, so a limit of 1000 with
    // 1000 outstanding is not over.
    val pastLimit = customers.count { it.creditLimitPaise > 0 && it.outstandingPaise > it.creditLimitPaise }

    // Dues-only keeps strictly positive balances. Name and route match ignoring case, while phone
    // uses the default case-sensitive contains. A query of only spaces counts as blank and matches
    // everything.
    val filteredCust = customers.filter {
        (!duesOnly || it.outstandingPaise > 0) &&
            (query.isBlank() || it.name.contains(query, true) || it.phone.contains(query) || it.route.contains(query, true))
    }
    // Only the search query filters history. The dues-only switch does not apply to entries, and a
    // query can match the customer name, the note or the type label.
    val filteredEntries = entries.filter {
        val name = byId[it.customerId]?.name ?: ""
        query.isBlank() || name.contains(query, true) || it.note.contains(query, true) || it.type.label.contains(query, true)
    }

    // The header items are always present. The tab then decides which list follows them.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
        item { ScreenTitle("Ledger") }

        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The party count covers every customer with a positive balance, whether or not it
                // is hidden by the current search or switch.
                TrendStatCard(
                    title = "Outstanding",
                    value = formatPaise(totalDue),
                    subtitle = "${customers.count { it.outstandingPaise > 0 }} parties",
                    accentColor = Red600,
                    icon = Icons.Outlined.AccountBalanceWallet,
                    modifier = Modifier.weight(1f),
                )
                // Shows the default DashboardData value until the dashboard flow emits.
                TrendStatCard(
                    title = "Collected",
                    value = formatPaise(dash.collectionsThisMonthPaise),
                    subtitle = "this month",
                    accentColor = Green700,
                    icon = Icons.Outlined.Payments,
                    modifier = Modifier.weight(1f),
                )
                // The accent turns red as soon as at least one customer exceeds their limit.
                // Advances are formatted with the extra flag passed to formatPaise.
                TrendStatCard(
                    title = "Over limit",
                    value = "$pastLimit",
                    subtitle = "advances ${formatPaise(advances, true)}",
                    accentColor = if (pastLimit > 0) Red600 else Slate600,
                    icon = Icons.Outlined.Warning,
                    modifier = Modifier.weight(1f),
                )
            }
            Column(Modifier.background(MaterialTheme.colorScheme.background).padding(horizontal = 20.dp).padding(bottom = 8.dp)) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text("Search customers or entries") },
                    leadingIcon = { Icon(Icons.Outlined.Search, null, Modifier.size(18.dp)) },
                    shape = MaterialTheme.shapes.medium,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FilterChip(selected = tab == 0, onClick = { tab = 0 }, label = { Text("Customers") })
                    // The chip count is the total number of entries, not the number left after
                    // filtering.
                    FilterChip(selected = tab == 1, onClick = { tab = 1 }, label = { Text("History (${entries.size})") })
                }
            }
        }

        // The dues-only switch row appears only on the customers tab.
        if (tab == 0) {
            item {
                Row(Modifier.padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Only show dues", style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
                    Switch(checked = duesOnly, onCheckedChange = { duesOnly = it })
                }
            }
            // Items are keyed by customerId, so rows keep their identity as filtering changes.
            // Lazy list keys must be unique, so a repeated id would fail here.
            if (filteredCust.isEmpty()) item { EmptyState(Icons.Outlined.Groups, "No customers found") }
            else items(filteredCust, key = { it.customerId }) { c ->
                LedgerPartyRow(c) { navigate(Routes.customer(c.customerId)) }
            }
        } else {
            // The same empty message appears whether there are no entries or the search hides them
            // all.
            if (filteredEntries.isEmpty()) item { EmptyState(Icons.Outlined.SwapVert, "No transactions yet") }
            else items(filteredEntries, key = { it.id }) { e ->
                LedgerEntryRow(e, byId[e.customerId]?.name ?: "") { navigate(Routes.customer(e.customerId)) }
            }
        }
    }
}

@Composable
private fun LedgerPartyRow(c: CustomerBalance, onClick: () -> Unit) {
    // Uses the same rule as the "Over limit" card: a positive limit that is strictly exceeded.
    val limitExceeded = c.creditLimitPaise > 0 && c.outstandingPaise > c.creditLimitPaise
    val hasDues = c.outstandingPaise > 0
    Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
        AppCard(onClick = onClick, padding = PaddingValues(13.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                InitialsAvatar(c.name, size = 40.dp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(c.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("${c.route} · ${c.phone}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    if (c.creditLimitPaise > 0) {
                        Text(
                            "Limit ${formatPaise(c.creditLimitPaise)}",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (limitExceeded) Red600 else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        formatPaise(c.outstandingPaise.let { if (it >= 0) it else -it }),
                        style = MaterialTheme.typography.titleSmall,
                        color = when {
                            limitExceeded -> Red600
                            hasDues -> MaterialTheme.colorScheme.onSurface
                            c.outstandingPaise < 0 -> Green700
                            else -> Green700
                        },
                    )
                    Text(
                        when {
                            limitExceeded -> "over limit"
                            c.outstandingPaise > 0 -> "due"
                            c.outstandingPaise < 0 -> "advance"
                            else -> "settled"
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = when {
                            // Mirrors the amount colour: red when over limit, muted when due, and
                            // green for advance and settled.
                            limitExceeded -> Red600
                            c.outstandingPaise > 0 -> MaterialTheme.colorScheme.onSurfaceVariant
                            else -> Green700
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun LedgerEntryRow(e: LedgerEntry, customerName: String, onClick: () -> Unit) {
    // The when is used as a value over the enum, so adding a LedgerType fails to compile until it
    // gets a branch here. The Triple holds the icon, its tint, and the circle background.
    val meta = when (e.type) {
        LedgerType.INVOICE -> Triple(Icons.Outlined.ReceiptLong, Blue700, Blue100)
        LedgerType.PAYMENT -> Triple(Icons.Outlined.Payments, Green700, Green100)
        LedgerType.CREDIT_NOTE -> Triple(Icons.Outlined.Undo, Violet700, Violet100)
        LedgerType.ADJUSTMENT -> Triple(Icons.Outlined.Tune, Amber600, Amber100)
        LedgerType.OPENING -> Triple(Icons.Outlined.Flag, Slate600, Slate100)
    }
    Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
        AppCard(onClick = onClick, padding = PaddingValues(13.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A circle filled with the light background colour, holding the icon tinted with
                // the darker colour.
                Box(Modifier.size(36.dp).clip(CircleShape).background(meta.third), contentAlignment = Alignment.Center) {
                    Icon(meta.first, null, Modifier.size(17.dp), tint = meta.second)
                }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(customerName, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(e.note, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Type label and formatted creation time share one line, separated by a middle
                    // dot.
                    Text("${e.type.label} · ${formatDateTime(e.createdAt)}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Column(horizontalAlignment = Alignment.End) {
                    // Any positive debit makes the entry a debit, shown with "+" in red. Otherwise
                    // creditPaise is shown with "-" in green. An entry with both values shows only
                    // the debit. An entry with neither shows "-" followed by the formatted zero
                    // credit.
                    val isDebit = e.debitPaise > 0
                    Text(
                        "${if (isDebit) "+" else "-"}${formatPaise(if (isDebit) e.debitPaise else e.creditPaise)}",
                        style = MaterialTheme.typography.titleSmall,
                        color = if (isDebit) Red600 else Green700,
                    )
                    // The running balance after this entry, passed to formatPaise as stored,
                    // without the sign handling used in the party rows.
                    Text("bal ${formatPaise(e.balanceAfterPaise)}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}
