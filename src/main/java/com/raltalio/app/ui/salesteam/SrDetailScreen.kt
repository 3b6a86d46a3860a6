/*
 * Shows one sales rep's results for a single chosen month. The screen has a month switcher, a
 * summary card, month stats, routes and that month's invoices. SrDetailScreen holds the only
 * mutable state, an offset in months back from now. From that offset it derives a half-open window
 * from monthStart up to monthEnd and keys both the member flow and the orders flow on that window,
 * so a month change resubscribes both. MonthNavigator turns the shown month back into an offset
 * and passes the new value up, which restarts that chain. The other composables only render the
 * SrPerformance and Order values handed to them.
 */
package com.raltalio.app.ui.salesteam

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.model.SalesTeam
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.SrPerformance
import com.raltalio.app.core.util.formatDateTime
import com.raltalio.app.core.util.formatMonth
import com.raltalio.app.core.util.isCurrentMonthOrLater
import com.raltalio.app.core.util.monthEndExclusive
import com.raltalio.app.core.util.startOfMonth
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.formatPaiseShort
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.EmptyState
import com.raltalio.app.ui.components.InitialsAvatar
import com.raltalio.app.ui.components.OrderStatusPill
import com.raltalio.app.ui.components.StatusPill
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.team.RoleBadge
import com.raltalio.app.ui.theme.Amber100
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Green100
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Slate100
import com.raltalio.app.ui.theme.Slate600
import com.raltalio.app.ui.theme.Teal700
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.ChronoUnit

@Composable
fun SrDetailScreen(
    container: AppContainer,
    session: Session,
    userId: String,
    onBack: () -> Unit,
    navigate: (String) -> Unit,
) {
    // Without a tenant the composable returns before emitting anything, so the scaffold and every
    // card are skipped.
    val tenantId = session.tenantId ?: return
    // Month navigation: 0 = current month, n = n months ago.
    var monthsAgo by remember { mutableStateOf(0L) }
    // Keyed on monthsAgo, so the month start is recomputed only when the offset changes, not on
    // every recomposition.
    val monthStart = remember(monthsAgo) { startOfMonth(monthsAgo) }
    // The end is exclusive, so monthStart and monthEnd together cover exactly one calendar month
    // with no overlap into the next.
    val monthEnd = remember(monthStart) { monthEndExclusive(monthStart) }

    // All four keys feed the remember, so a change of tenant, user or month window builds a new
    // flow and collection restarts. Until the first emission, member is null and only the month
    // navigator is shown.
    val member by remember(tenantId, userId, monthStart, monthEnd) {
        container.salesTeam.observeMember(tenantId, userId, monthStart, monthEnd)
    }.collectAsStateWithLifecycle(null)
    // Uses the same keys as the member flow. Its initial empty list means that if the member
    // arrives first, the "No invoices" placeholder shows until the orders flow emits.
    val orders by remember(tenantId, userId, monthStart, monthEnd) {
        container.salesTeam.observeRepOrders(tenantId, userId, monthStart, monthEnd)
    }.collectAsStateWithLifecycle(emptyList())

    // Copies the delegated state into a plain local so that rep can be smart-cast to non-null in
    // the lambdas below; a property read through by cannot be smart-cast.
    val rep = member
    DetailScaffold(
        title = rep?.name ?: "Sales rep",
        subtitle = formatMonth(monthStart),
        onBack = onBack,
        actions = {
            if (rep != null && session.role.canManageTeam) {
                // The edit action appears only once the member has loaded and the session's role
                // allows managing the team.
                IconButton(onClick = { navigate(Routes.srPlan(userId)) }) {
                    Icon(Icons.Outlined.Edit, contentDescription = "Edit plan")
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 28.dp),
        ) {
            // The navigator reports absolute offsets, so a value of 2 means two months before now;
            // that value replaces monthsAgo and so moves the whole window.
            item { MonthNavigator(monthStart = monthStart, onMonthsAgoChange = { monthsAgo = it }) }

            if (rep == null) {
                // Member not found for this month — keep the header and stop.
                return@LazyColumn
            }

            item { HeroCard(rep) }
            item { MonthStatsCard(rep) }
            item { SrRoutesCard(rep, session) }

            item { SrInvoicesHeader(navigate, orders) }

            // Rows are keyed by order id so they keep their identity when the list updates.
            // LazyColumn requires these keys to be unique. Each row gets its click handler from
            // openOrderAction for that order.
            items(orders.size, key = { orders[it].id }) { i -> OrderRow(orders[i], openOrderAction(navigate, orders[i])) }
            // The empty placeholder is reached only when rep is non-null, because of the early
            // return above.
            if (orders.isEmpty()) item { NoOrders(rep, monthStart) }
        }
    }
}

/**
 * Shows the rep's net sales against the monthly target, with a status pill and a progress bar.
 */
@Composable
private fun HeroCard(rep: SrPerformance) {
    AppCard(innerPadding = PaddingValues(16.dp)) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                InitialsAvatar(rep.name, size = 48.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(rep.name, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RoleBadge(rep.role)
                        Spacer(Modifier.width(6.dp))
                        // The pills are checked in order: no plan, then paused, then target met.
                        // The first match wins, so a paused rep who met the target shows "Paused".
                        // An active rep with a plan who is still short gets no pill, since the
                        // when has no else branch.
                        when {
                            !rep.hasPlan -> StatusPill("No target", Slate600, Slate100)
                            !rep.active -> StatusPill("Paused", Amber600, Amber100)
                            rep.targetMet -> StatusPill("Target met", Green700, Green100)
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.Bottom) {
                Column(Modifier.weight(1f)) {
                    Text(
                        formatPaise(rep.netPaise),
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    Text(
                        if (rep.hasPlan) "of ${formatPaiseShort(rep.targetPaise)} monthly target"
                        else "net sales · no target set",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The percentage shows only when there is a plan. Its colour depends on targetMet
                // alone: green once met, otherwise teal.
                Text(
                    if (rep.hasPlan) "${rep.percentOfTarget}%" else "—",
                    style = MaterialTheme.typography.titleLarge,
                    color = if (rep.targetMet) Green700 else Teal700,
                )
            }
            // The progress bar and the remaining or overage line are skipped entirely when no plan
            // is set.
            if (rep.hasPlan) {
                Spacer(Modifier.height(10.dp))
                ProgressTrack(rep.progress, if (rep.targetMet) Green700 else Teal700)
                Spacer(Modifier.height(6.dp))
                // The overage is computed here as net minus target; for example, 120000 paise net
                // against a 100000 target shows 20000 over. The shortfall instead comes from the
                // model's remainingPaise.
                Text(
                    if (rep.targetMet) "${formatPaise(rep.netPaise - rep.targetPaise)} over target"
                    else "${formatPaise(rep.remainingPaise)} left to hit target",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (rep.targetMet) Green700 else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * One tappable invoice card showing its number, customer snapshot name, time, total and status.
 */
@Composable
private fun OrderRow(order: Order, onClick: () -> Unit) {
    AppCard(
        modifier = Modifier.padding(vertical = 4.dp),
        onClick = onClick,
        innerPadding = PaddingValues(13.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Outlined.ReceiptLong,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    "${order.orderNo} · ${order.customerNameSnapshot}",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Shows confirmedAt when it is set and falls back to placedAt otherwise.
                Text(
                    formatDateTime(order.confirmedAt ?: order.placedAt),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    formatPaise(order.totalPaise),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(4.dp))
                OrderStatusPill(order.status)
            }
        }
    }
}

/** Steps a month back or forward; the month after the current one is not offered. */
@Composable
private fun MonthNavigator(monthStart: Long, onMonthsAgoChange: (Long) -> Unit) {
    // Counts whole calendar months, in the system time zone, between the shown month and the
    // current YearMonth. For example, a March monthStart viewed in May gives 2, so the previous
    // button sends 3 and the next button sends 1.
    val monthsAgo = ChronoUnit.MONTHS.between(YearMonth.from(Instant.ofEpochMilli(monthStart).atZone(ZoneId.systemDefault())), YearMonth.now())
    Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onMonthsAgoChange(monthsAgo + 1) }) {
            Icon(Icons.Outlined.ChevronLeft, contentDescription = "Previous month")
        }
        Text(formatMonth(monthStart), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.Center)
        // Disabled when the shown month is the current month or later, so this button never pushes
        // the offset below zero.
        IconButton(onClick = { onMonthsAgoChange(monthsAgo - 1) }, enabled = !isCurrentMonthOrLater(monthStart)) {
            Icon(Icons.Outlined.ChevronRight, contentDescription = "Next month")
        }
    }
}

/** The month's invoices, returns and the commission the rep's rate earns on them. */
@Composable
private fun MonthStatsCard(rep: SrPerformance) {
    AppCard(modifier = Modifier.padding(top = 10.dp), innerPadding = PaddingValues(14.dp)) {
        Row {
            MiniStat("Invoices", "${rep.orders}", Modifier.weight(1f))
            // The sign of returnedPaise is flipped before formatting.
            MiniStat("Returns", formatPaiseShort(-rep.returnedPaise), Modifier.weight(1f))
            // The label carries the rep's rate, formatted from basis points by
            // SalesTeam.formatBps, next to the commission amount.
            MiniStat("Commission ${SalesTeam.formatBps(rep.commissionBps)}", formatPaiseShort(rep.commissionPaise), Modifier.weight(1f))
        }
    }
}

/**
 * Placeholder for a loaded rep with no invoices, naming the rep and the chosen month.
 */
@Composable
private fun NoOrders(rep: SrPerformance, monthStart: Long) {
    EmptyState(Icons.Outlined.ReceiptLong, "No invoices", "${rep.name} has no invoices in ${formatMonth(monthStart)}.")
}
