/*
 * Renders the top block of the reports list: a row of period chips, a teal revenue chart card and
 * two equal-width stat tiles. An instance is built from values the caller has already worked out
 * (average order, chart series, best day, outstanding total) and is then invoked as the content of
 * a lazy-list item. Only days and report are state read during composition, so only changes to
 * those recompose the item by themselves. Tapping a chip writes the chosen period into the shared
 * days state, and tapping the receivable tile hands the "ledger" route to navigate.
 */
package com.raltalio.app.ui.reports

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.model.DaySales
import com.raltalio.app.core.repo.SalesReport
import com.raltalio.app.core.util.formatShortDate
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.formatPaiseShort
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.BarChart
import com.raltalio.app.ui.components.StatTile
import com.raltalio.app.ui.theme.Blue700
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Teal700

/**
 * Implements the composable function type so an instance can be passed wherever lazy-item content
 * is expected. The plain Long, List and DaySales fields are captured once, so they change only
 * when a new instance is built.
 */
internal class ReportsOverviewItem(
    private val days: MutableState<Int>,
    private val avgOrder: Long,
    private val chartValues: List<Long>,
    private val chartLabels: List<String>,
    private val report: State<SalesReport>,
    private val bestDay: DaySales?,
    private val totalOutstanding: Long,
    private val navigate: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        with(scope) {
            // Period chips (horizontally scrollable)
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each of 7, 30 and 90 gets one chip, shown selected when it equals days.value. If
                // days holds another value, such as 14, no chip is selected; a click writes d back
                // into days.
                listOf(7, 30, 90).forEach { d ->
                    FilterChip(selected = days.value == d, onClick = { days.value = d }, label = { ReportsChipLabel(d) })
                }
            }
            Spacer(Modifier.height(10.dp))

            // Sales chart card
            AppCard(
                containerColor = Teal700,
                border = null,
                contentPadding = PaddingValues(18.dp),
            ) { ReportsChartContent(avgOrder, chartValues, chartLabels, report) }

            Spacer(Modifier.height(12.dp))

            // Second-row metrics — equal-width tiles
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // When bestDay is null the value shows an em dash and the subtitle is null.
                // weight(1f) comes from the Row's scope and splits the width evenly with the other
                // tile.
                StatTile(
                    "Best day",
                    bestDay?.let { formatPaiseShort(it.totalPaise) } ?: "—",
                    Icons.Outlined.TrendingUp,
                    Green700,
                    Modifier.weight(1f),
                    subtitle = bestDay?.let { formatShortDate(it.dayStart) },
                )
                // The subtitle counts the routes in the current report, for example "4 routes"; a
                // tap passes "ledger" to navigate.
                StatTile(
                    "Receivable",
                    formatPaiseShort(totalOutstanding),
                    Icons.Outlined.AccountBalanceWallet,
                    Blue700,
                    Modifier.weight(1f),
                    subtitle = "${report.value.routes.size} routes",
                    onClick = { navigate("ledger") },
                )
            }
        }
    }
}

@Composable
private fun ReportsChipLabel(days: Int) {
    // For days = 30 the label reads "30 days".
    Text("$days days")
}

/** White-on-teal chart card: revenue in the range, order count and average, and the bars. */
@Composable
private fun ReportsChartContent(avgOrder: Long, chartValues: List<Long>, chartLabels: List<String>, report: State<SalesReport>) {
    Text("Revenue", style = MaterialTheme.typography.labelMedium, color = Color.White.copy(alpha = 0.8f))
    // The headline total is read from report state, while the average below is the value passed in
    // by the caller rather than one worked out here.
    Text(formatPaise(report.value.totalPaise), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = Color.White)
    Text(
        "${report.value.orderCount} orders · avg ${formatPaise(avgOrder)}",
        style = MaterialTheme.typography.bodySmall,
        color = Color.White.copy(alpha = 0.8f),
    )
    // The chart draws in white to contrast with the teal container set by the caller.
    BarChart(chartValues, chartLabels, Color.White)
}
