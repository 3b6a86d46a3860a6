/*
 * Stateless composable that renders an inventory summary from values the caller has already
 * computed. A left column stacks the warehouse label, the total units and the stock value. A
 * right-aligned column shows how many products are low on stock. Nothing here filters or sums
 * data, so the figures shown are exactly what is passed in.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.core.util.formatPaise

@Composable
internal fun SummaryRow(
    selectedWarehouse: Warehouse?,
    totalUnits: Int,
    stockValue: Long,
    lowProducts: List<StockRow>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weight(1f) gives this column all the leftover width, which pushes the low-stock
        // column to the row's right edge.
        Column(Modifier.weight(1f)) {
            // A null warehouse falls back to the aggregate label.
            Text(
                selectedWarehouse?.name ?: "All warehouses",
                color = Color.White.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                "$totalUnits units on hand",
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                "Stock value ${formatPaise(stockValue)}",
                color = Color.White.copy(alpha = 0.78f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // The figure is just the list size; the text switches from white to the highlight
            // color once it is one or more.
            Text(
                lowProducts.size.toString(),
                color = if (lowProducts.isEmpty()) Color.White else Color(0xFFFFE08A),
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                "low stock",
                color = Color.White.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
