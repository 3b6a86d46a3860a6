/*
 * Renders each draft cart line as a row with a product monogram, name, unit price and stock, a
 * quantity stepper with a delete button, and the line total, with dividers between rows. The class
 * implements a composable function type, so an instance can be passed wherever a @Composable () ->
 * Unit slot is expected. Every edit replaces the shared cart map of product id to quantity. The
 * rows read quantities only from lines, never from cart, so an edit appears on screen only once
 * the caller supplies new lines.
 */
package com.raltalio.app.ui.orders

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.ProductMonogram
import com.raltalio.app.ui.components.QtyStepper

/**
 * The cart state is shared with the caller; canConfirm decides whether increments are capped at
 * the product's stock.
 */
internal class CartLinesContent(
    private val lines: List<DraftLine>,
    private val canConfirm: Boolean,
    private val cart: MutableState<Map<String, Int>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column {
            // The index is used only to leave out the divider after the last row.
            lines.forEachIndexed { i, l ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Spacers and fixed dp sizes keep the monogram, text column and total aligned
                    // across rows.
                    ProductMonogram(l.product.name, l.product.category, size = 38.dp)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            l.product.name,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Medium,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Shows the unit trade price, formatted from paise, next to the product's
                        // total stock.
                        Text(
                            "${formatPaise(l.product.tradePricePaise)} · ${l.product.totalQty} in stock",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(6.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Each callback is remembered with the line as its key, and the
                            // increment also with canConfirm. The lambdas use the quantity
                            // captured in l, so they are rebuilt whenever the line changes.
                            QtyStepper(
                                displayQty = l.priced.qty,
                                onDecrement = remember(l) {
                                    {
                                        // At quantity 1 or below, a decrement removes the entry
                                        // instead of storing 0. For example, 1 removes the product
                                        // and 3 becomes 2. Assigning a new map is what notifies
                                        // observers of the state.
                                        cart.value = if (l.priced.qty <= 1) cart.value - l.product.productId
                                        else cart.value + (l.product.productId to l.priced.qty - 1)
                                    }
                                },
                                onIncrement = remember(l, canConfirm) {
                                    {
                                        // With canConfirm true the cap is totalQty, so at 5 of 5
                                        // in stock the tap does nothing. With it false, the only
                                        // bound is Int.MAX_VALUE.
                                        if (l.priced.qty < (if (canConfirm) l.product.totalQty else Int.MAX_VALUE))
                                            cart.value = cart.value + (l.product.productId to l.priced.qty + 1)
                                    }
                                },
                            )
                            Spacer(Modifier.width(10.dp))
                            // Delete removes the product's entry whatever its quantity.
                            IconButton(
                                onClick = remember(l) { { cart.value = cart.value - l.product.productId } },
                                modifier = Modifier.size(28.dp),
                            ) { Icon(Icons.Default.Delete, null, modifier = Modifier.size(14.dp)) }
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(horizontalAlignment = Alignment.End) {
                        // Shows the line total already computed in priced; this view does no
                        // arithmetic of its own.
                        Text(
                            formatPaise(l.priced.lineTotalPaise),
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            "incl. VAT",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Draws a divider only between rows, so none follows the last one and an empty
                // list draws nothing.
                if (i != lines.lastIndex) DividerLine()
            }
        }
    }

}
