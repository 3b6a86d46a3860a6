/*
 * Shows a tenant's sales report for a range of days. It reads the tenant from the session and
 * observes a report flow keyed on that tenant and the day count. From the latest report it
 * computes the average order, the best day, the route outstanding total and the chart series.
 * These feed four cards in a lazy column. Until the first emission, every figure comes from an
 * empty `SalesReport()`.
 */
package com.raltalio.app.ui.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.repo.SalesReport
import com.raltalio.app.core.util.formatTaka
import com.raltalio.app.core.util.formatShortDate
import com.raltalio.app.core.util.weekdayInitial
import com.raltalio.app.ui.components.BarChart
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.InfoValue
import com.raltalio.app.ui.components.SectionCard

@Composable
fun ReportsScreen(container: AppContainer, session: Session, onBack: () -> Unit, navigate: (String) -> Unit) {
    // When the session has no tenant id the composable returns at once, so nothing is drawn, not
    // even the scaffold or the back button.
    val tenantId = session.tenantId ?: return
    // `rememberSaveable` keeps the range across configuration changes and process recreation,
    // starting at 7 days.
    val daysState = rememberSaveable { mutableStateOf(7) }
    val days by daysState
    // Keying `remember` on `tenantId` and `days` reuses one flow across recompositions and
    // replaces it only when either key changes. Without the keys, a new flow would be built and
    // collection restarted on every recomposition.
    val reportFlow = remember(tenantId, days) {
        container.reports.observeSalesReport(tenantId, days)
    }
    // `collectAsStateWithLifecycle` stops collecting while the lifecycle is below STARTED and
    // resumes afterwards.
    val reportState = reportFlow.collectAsStateWithLifecycle(initialValue = SalesReport())
    val report = reportState.value
    // Integer division truncates: 1000 paise over 3 orders gives 333. The guard avoids dividing by
    // zero when there are no orders.
    val avgOrderPaise = if (report.orderCount > 0) report.totalPaise / report.orderCount else 0L
    // This is null when the report has no days, and on equal totals `maxByOrNull` keeps the first
    // such day.
    val bestDay = report.days.maxByOrNull { it.totalPaise }
    // Outstanding is summed over every route in the report, independent of the day range.
    val totalOutstanding = report.routes.sumOf { it.outstandingPaise }
    // Ranges longer than a week are charted as weekly totals.
    val values = if (days <= 7) report.days.map { it.totalPaise }
    else report.days.chunked(7).map { week -> week.sumOf { it.totalPaise } }
    // Labels must line up one-to-one with `values`. A 30-day range splits into chunks of 7, 7, 7,
    // 7 and 2, giving five bars, each labelled with its first day's short date, the last bar
    // covering only two days.
    val labels = if (days <= 7) report.days.map { weekdayInitial(it.dayStart) }
    else report.days.chunked(7).map { week -> week.firstOrNull()?.dayStart?.let(::formatShortDate) ?: "" }
    DetailScaffold(
        title = "Reports",
        subtitle = "Sales, products and route receivables",
        onBack = onBack
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp)
        ) {
            // Range chips, the sales chart and the best-day / receivable tiles.
            item {
                ReportsOverviewItem(daysState, avgOrderPaise, values, labels, reportState, bestDay, totalOutstanding, navigate)(this)
                Spacer(Modifier.height(12.dp))
            }
            item {
                SectionCard(
                    title = "Sales report",
                    subtitle = "Tenant-scoped totals and trends",
                    modifier = Modifier.padding(bottom = 12.dp)
                ) {
                    InfoValue("Selected range revenue", formatTaka(report.totalPaise))
                    InfoValue("Orders", report.orderCount.toString(), modifier = Modifier.padding(top = 10.dp))
                    // Shows an em dash when `bestDay` is null, meaning the report has no
                    // days.
                    InfoValue("Best day", bestDay?.let { "${formatShortDate(it.dayStart)} · ${formatTaka(it.totalPaise)}" } ?: "—", modifier = Modifier.padding(top = 10.dp))
                    BarChart(
                        values = values,
                        labels = labels,
                        color = MaterialTheme.colorScheme.primary
                    )
                    // The footnote describes how the repository builds the report; this screen
                    // does no date or payment filtering itself.
                    Text(
                        "Range is based on order_date. Outstanding lists use all unpaid/partial orders for the active route.",
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            item {
                SectionCard(
                    title = "Range",
                    subtitle = "Last $days days",
                    modifier = Modifier.padding(bottom = 12.dp)
                ) {
                    InfoValue("Orders", report.orderCount.toString())
                }
            }

            item {
                SectionCard(
                    title = "Daily sales",
                    subtitle = "Revenue per day",
                    modifier = Modifier.padding(bottom = 12.dp)
                ) {
                    // One line per day is listed even for long ranges, so this card grows with
                    // `days`, unlike the chart, which switches to weekly bars.
                    report.days.forEach { day ->
                        ReportLine(formatShortDate(day.dayStart), formatTaka(day.totalPaise), MaterialTheme.colorScheme.primary)
                    }
                }
            }

            item {
                SectionCard(
                    title = "Selected range",
                    subtitle = "Order volume and average ticket",
                    modifier = Modifier.padding(bottom = 12.dp)
                ) {
                    InfoValue("Orders", report.orderCount.toString())
                    // This uses the truncated `avgOrderPaise`, so any remainder paise are dropped
                    // before formatting.
                    InfoValue("Average order", formatTaka(avgOrderPaise), modifier = Modifier.padding(top = 10.dp))
                    InfoValue("Route outstanding", formatTaka(totalOutstanding), modifier = Modifier.padding(top = 10.dp))
                }
            }

            item { TopProductsContent(daysState, reportState)(this) }
        }
    }
}

/**
 * Draws one labelled row: a small coloured dot, the label in muted text, then the value in medium
 * weight.
 */
@Composable
private fun ReportLine(label: String, value: String, color: Color) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(8.dp))
        // The weight on the label takes all width left after the dot and spacer, pushing the value
        // to the row's right edge.
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            value,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
