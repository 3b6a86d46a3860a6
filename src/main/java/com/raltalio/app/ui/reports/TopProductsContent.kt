/*
 * Renders the top-products section of the reports list as lazy-item content: a header naming the
 * selected period, then a card listing the report's best sellers. Both days and report are state
 * read during composition, so a change to either recomposes this item.
 */
package com.raltalio.app.ui.reports

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.repo.SalesReport
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

internal class TopProductsContent(
    private val days: MutableState<Int>,
    private val report: State<SalesReport>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        with(scope) {
            SectionHeader("Top products · ${days.value} days")
            // With no top products, an empty padded card is still drawn so the section keeps its
            // place under the header.
            if (report.value.topProducts.isEmpty()) {
                AppCard(contentPadding = PaddingValues(14.dp)) {}
            } else {
                AppCard(
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                ) { TopProductsList(report) }
            }
        }
    }
}

/** One row per best seller: name, units sold and revenue. */
@Composable
private fun TopProductsList(report: State<SalesReport>) {
    // Rows follow the order in which the report holds its products. The name takes the spare width
    // through weight(1f), pushing the units and revenue text to the row's end.
    report.value.topProducts.forEach { p ->
        Row(Modifier.padding(vertical = 6.dp)) {
            Text(p.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            Text("${p.qty} sold · ${formatPaise(p.revenuePaise)}", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
