/*
 * Supplies the placeholder shown in the returns order list, choosing its wording from the observed
 * order list.
 */
package com.raltalio.app.ui.returns

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.raltalio.app.core.db.Order
import com.raltalio.app.ui.components.EmptyState

/** Empty placeholder; the text depends on whether any orders are returnable at all. */
class ReturnOrderEmptyItem(
    private val orders: State<List<Order>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EmptyState(
            Icons.Outlined.ReceiptLong,
            if (orders.value.isEmpty()) "Nothing to return" else "No matching invoices",
            if (orders.value.isEmpty())
                "Confirmed and delivered orders with units left to return will appear here."
            else "Try another invoice number or party name.",
        )
    }
}
