/*
 * A click handler that raises one product's cart quantity by one, capped at the product's totalQty
 * only when canConfirm is true.
 */
package com.raltalio.app.ui.orders

import androidx.compose.runtime.MutableState
import com.raltalio.app.core.model.StockRow

internal class AddToCartAction(
    private val inCart: Int,
    private val canConfirm: Boolean,
    private val product: StockRow,
    private val cartState: MutableState<Map<String, Int>>,
) : Function0<Unit> {
    override fun invoke() {
        // Stock caps the quantity only when the order is confirmed here
        if (inCart < if (canConfirm) product.totalQty else Int.MAX_VALUE) {
            // This builds a new map and assigns it instead of mutating the old one, so the state
            // change is observed.
            cartState.value = cartState.value + (product.productId to inCart + 1)
        }
    }
}
