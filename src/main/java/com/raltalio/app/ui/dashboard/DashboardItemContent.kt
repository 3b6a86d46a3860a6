/*
 * Builds two dashboard list items: a clickable subscription card with a footer line (invoke), and
 * a gradient today's-sales card with a 7-day bar chart and action buttons (Content). Every tap
 * calls the navigate callback with a route string ("subscription", "order/new", "reports"). Totals
 * such as today's sales, order count and product count come from the stats snapshot given at
 * construction. The week series and this month's collections are read from dataState.value during
 * composition, so those parts recompose when the State changes.
 */
package com.raltalio.app.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.weekdayInitial
import com.raltalio.app.ui.components.SalesBarChart
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal600
import com.raltalio.app.ui.theme.Teal800
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.DashboardStats
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.repo.DashboardData
import com.raltalio.app.ui.components.AppCard

/**
 * stats is shown as passed in. Only the chart reads through dataState, so only the chart follows
 * later data updates.
 *
 * invoke draws the subscription card and footer; Content draws the today's-sales card.
 */
internal class DashboardItemContent(
    private val navigate: (String) -> Unit,
    private val session: Session,
    private val stats: DashboardStats,
    private val dataState: State<DashboardData>,
) {
    /**
     * Stacks an 18dp spacer, the subscription card and a centered footer inside a column padded
     * 20dp on each side.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(18.dp))
            // The whole card is the tap target, and a tap anywhere on it goes to the
            // "subscription" route.
            AppCard(
                onClick = { navigate("subscription") },
                contentPadding = PaddingValues(14.dp),
            ) {
                // The State object is passed down rather than its value, so the read of
                // dataState.value happens inside DashboardSubCardContent and a data change
                // recomposes from there.
                DashboardSubCardContent(session = session, stats = stats, dataState = dataState)
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "Raltalio · data stored on this device",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
        }
    }
    @Composable
    fun LazyItemScope.Content() {
        // The outer padding insets the gradient card 20dp on each side and 8dp from the top of the
        // item.
        Box(Modifier.padding(horizontal = 20.dp).padding(top = 8.dp)) {
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(brush = Brush.linearGradient(listOf(Teal800, Teal600)))
            ) {
                Column(Modifier.padding(18.dp), Arrangement.Top, Alignment.Start) {
                    Row(verticalAlignment = Alignment.Top) {
                        // weight(1f) gives the text column all width the pill does not need, which
                        // keeps the "7-day trend" pill at the right edge.
                        Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                            Text("TODAY'S SALES", color = Teal100, style = MaterialTheme.typography.labelSmall)
                            Spacer(Modifier.height(4.dp))
                            // maxLines = 1 keeps the large headline amount on a single line.
                            Text(formatPaise(stats.todaySalesPaise), color = Color.White, maxLines = 1, style = MaterialTheme.typography.headlineLarge)
                            Spacer(Modifier.height(4.dp))
                            Text("${stats.todayOrders} orders billed today", color = Teal100, style = MaterialTheme.typography.bodySmall)
                        }
                        Box(
                            Modifier.clip(androidx.compose.foundation.shape.RoundedCornerShape(percent = 50)).background(color = Color.White.copy(alpha = 0.16f)).padding(horizontal = 10.dp, vertical = 6.dp)
                        ) {
                            Text("7-day trend", color = Color.White, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    Spacer(Modifier.height(18.dp))
                    // Values and labels are mapped from the same week list, so bar i and label i
                    // always refer to the same day. Reading dataState.value here makes the chart
                    // follow data updates.
                    SalesBarChart(
                        data = dataState.value.week.map { it.totalPaise },
                        labels = dataState.value.week.map { weekdayInitial(it.dayStart) },
                        barColor = Color.White,
                        trackColor = Color.White.copy(alpha = 0.18f),
                        maxHeight = 86.dp,
                        labelColor = Color.White.copy(alpha = 0.72f),
                    )
                    Spacer(Modifier.height(14.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Button(
                            onClick = { navigate("order/new") },
                            enabled = session.role.canSell,
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.White,
                                contentColor = Teal800,
                                disabledContainerColor = Color.White.copy(alpha = 0.5f),
                            ),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 9.dp),
                            content = {
                                NewOrderButtonLabel()
                            },
                        )
                        // The weighted spacer takes the free width, pushing the Reports button to
                        // the right edge.
                        Spacer(Modifier.weight(1f))
                        TextButton(onClick = { navigate("reports") }) { ReportsLabel() }
                    }
                }
            }
        }
    }
}

@Composable
private fun NewOrderButtonLabel() = Text("New order")

@Composable
private fun ReportsLabel() = Text("Reports", color = Color.White)

/** Plan row of the subscription card, with this month's collections. */
@Composable
private fun DashboardSubCardContent(session: Session, stats: DashboardStats, dataState: State<DashboardData>) {
    // Vertically centered row: premium icon, a weighted text column that fills the middle, and a
    // trailing chevron.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.WorkspacePremium, null, tint = Teal600)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // A null planCode falls back to "Trial", which gives "Trial plan". Otherwise the
            // plan's label is used.
            Text("${session.planCode?.label ?: "Trial"} plan", style = MaterialTheme.typography.titleSmall)
            Text(
                "${stats.totalProducts} products · ${formatPaise(dataState.value.collectionsThisMonthPaise)} collected this month",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Icon(Icons.Outlined.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
