/*
 * Renders one returnable order line: product name, a summary of unit price and billed, returned
 * and remaining counts, and, only while units remain, a stepper for the return quantity. Once that
 * quantity is above zero, a second stepper for damaged units appears. Both steppers write a
 * (return qty, damaged qty) pair into the shared selection map under the item id. The numbers
 * shown come from the constructor arguments rather than the map, so edits appear only when the
 * caller rebuilds this content with fresh values.
 */
package com.raltalio.app.ui.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.OrderItem
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.QtyStepper
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red600

// Content of one returnable order line: return quantity and damaged quantity steppers.
class ReturnItemContent(
  private val item: OrderItem,
  private val already: Int,
  private val remaining: Int,
  private val qty: Int,
  private val selection: SnapshotStateMap<String, Pair<Int, Int>>,
  private val lineCredit: Long,
  private val damaged: Int,
) {

  /**
   * Lays everything out in one column, so the two stepper rows stack below the price summary.
   */
  @Composable
  operator fun invoke() {
    Column(
      verticalArrangement = Arrangement.Top,
      modifier = Modifier,
      horizontalAlignment = Alignment.Start
    ) {
      Text(
        text = item.productName,
        fontWeight = FontWeight.Medium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = MaterialTheme.typography.bodyMedium,
      )
      Spacer(modifier = Modifier.height(2.dp))
      Text(
        text = "${formatPaise(item.unitPricePaise)} each \u00b7 billed ${item.qty} \u00b7 already returned $already \u00b7 left $remaining",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
      )
      // With nothing left to return, only the name and summary are drawn and no edits are
      // possible.
      if (remaining > 0) {
        Spacer(modifier = Modifier.height(10.dp))
        Row(
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Column(modifier = Modifier.weight(1f)) {
            Text(
              text = "Return qty",
              style = MaterialTheme.typography.bodySmall,
            )
            // The credit label is hidden for a zero line credit.
            if (lineCredit > 0L) {
              Text(
                text = "Credit ${formatPaise(lineCredit)}",
                color = Green700,
                style = MaterialTheme.typography.labelSmall,
              )
            }
          }
          // Each tap clamps the new quantity to 0..remaining and keeps the damaged count within
          // it, reading damaged from the map (0 if the item has no entry). For example,
          // decrementing qty 2 with damaged 2 stores (1, 1).
          QtyStepper(
            displayQty = qty,
            onDecrement = {
              val nq = (qty - 1).coerceIn(0, remaining)
              val nd = selection[item.id]?.second ?: 0
              selection[item.id] = nq to nd.coerceAtMost(nq)
            },
            onIncrement = {
              val nq = (qty + 1).coerceIn(0, remaining)
              val nd = selection[item.id]?.second ?: 0
              selection[item.id] = nq to nd.coerceAtMost(nq)
            },
            minQty = 0,
          )
        }
        // The damaged stepper is hidden when nothing is being returned.
        if (qty > 0) {
          DividerLine(modifier = Modifier.padding(vertical = 10.dp))
          Row(
            verticalAlignment = Alignment.CenterVertically,
          ) {
            Column(modifier = Modifier.weight(1f)) {
              Text(
                text = "Damaged / unsellable",
                style = MaterialTheme.typography.bodySmall,
              )
              // Restock is the returned units that are not damaged; with qty 3 and damaged 1 this
              // reads "2 restock · 1 write off".
              Text(
                text = "${(qty - damaged)} restock \u00b7 $damaged write off",
                color = if (damaged > 0) Red600 else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
              )
            }
            // The damaged count is kept between 0 and the current return quantity, and the return
            // quantity is stored again unchanged.
            QtyStepper(
              displayQty = damaged,
              onDecrement = {
                val nd = (damaged - 1).coerceAtLeast(0)
                selection[item.id] = qty to nd
              },
              onIncrement = {
                val nd = (damaged + 1).coerceAtMost(qty)
                selection[item.id] = qty to nd
              },
              minQty = 0,
            )
          }
        }
      }
    }
  }
}
