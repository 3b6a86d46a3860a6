/*
 * Renders a stock summary row: a text column with a label, the caller-supplied total with the
 * product's unit and a status line, beside a fixed-size icon badge. The status line depends only
 * on the low flag: when true it shows the product's reorder threshold, otherwise the number of
 * entries in the observed warehouse list.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.db.Product
import com.raltalio.app.core.db.WarehouseStock

@Composable
internal fun ProductStockContent(totalQty: Int, product: Product, low: Boolean, warehouseStock: State<List<WarehouseStock>>) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the column all width left after the 52dp badge, so the badge always
        // sits at the row's end.
        Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
            Text("STOCK ON HAND", color = Color.White.copy(alpha = .8f), style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(4.dp))
            Text("$totalQty ${product.unit}", color = Color.White, style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.height(3.dp))
            // warehouseStock.value is read only in the healthy branch, which then recomposes when
            // the list changes; three entries give "Healthy stock across 3 warehouse(s)".
            Text(
                if (low) "At or below reorder point (${product.lowStockThreshold})" else "Healthy stock across ${warehouseStock.value.size} warehouse(s)",
                color = Color.White.copy(alpha = .85f), style = MaterialTheme.typography.bodySmall
            )
        }
        Box(Modifier.size(52.dp).clip(RoundedCornerShape(16.dp)).background(Color.White.copy(alpha = .16f)), Alignment.Center) {
            // A null content description marks the icon as decorative for accessibility services.
            Icon(Icons.Outlined.Inventory2, null, Modifier.size(26.dp), tint = Color.White)
        }
    }
}
