/*
 * Renders the dashboard's low-stock products as a column of tappable rows, each showing a
 * monogram, the product name, its category with reorder threshold, and the quantity left. The
 * class keeps a Compose State of DashboardData and a navigation callback; calling it inside
 * composition reads that state, so the list recomposes when the data changes. Tapping a row passes
 * the product's route string to the callback.
 */
package com.raltalio.app.ui.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.repo.DashboardData
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.ProductMonogram
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Red600

internal class LowStockListContent(
    private val dataState: State<DashboardData>,
    private val navigate: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Column {
            // An empty low-stock list emits an empty Column with no rows or dividers.
            dataState.value.lowStock.forEachIndexed { idx, p ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { navigate(Routes.product(p.productId)) }
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ProductMonogram(
                        name = p.name,
                        category = p.category,
                        size = 38.dp,
                    )
                    Spacer(Modifier.width(10.dp))
                    // Weight 1f gives the text column all width left after the monogram and the
                    // quantity label, so a long name ellipsizes instead of pushing the count off
                    // the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = p.name,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            text = "${p.category} · reorder at ${p.lowStockThreshold}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // Out of stock shows red, merely low shows amber.
                    Text(
                        "${p.totalQty} left",
                        style = MaterialTheme.typography.labelLarge,
                        color = if (p.totalQty == 0) Red600 else Amber600,
                    )
                }
                // A divider follows every row except the final one, e.g. with three items
                // lastIndex is 2, so dividers appear only after rows 0 and 1.
                if (idx != dataState.value.lowStock.lastIndex) DividerLine()
            }
        }
    }
}
