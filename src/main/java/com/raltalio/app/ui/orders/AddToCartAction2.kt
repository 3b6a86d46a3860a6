package com.raltalio.app.ui.orders

import androidx.compose.runtime.MutableState
import com.raltalio.app.core.model.StockRow

internal class AddToCartAction2(
    private val inCart: Int,
    private val canConfirm: Boolean,
    private val product: StockRow,
    private val cartState: MutableState<Map<String, Int>>,
) : Function0<Unit> {
    /**
     * Sets the captured inCart + 1 instead of adding to the current map value. Int.MAX_VALUE as
     * the bound keeps the increment from overflowing without stock.
     */
    override fun invoke() {
        // Stock caps the quantity only when the order is confirmed here
        if (inCart < if (canConfirm) product.totalQty else Int.MAX_VALUE) {
            cartState.value = cartState.value + (product.productId to inCart + 1)
        }
    }
}
