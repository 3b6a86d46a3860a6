/*
 * A click handler that lowers one product's cart quantity by one; at a quantity of one or less it
 * removes the product's entry from the map instead.
 */
package com.raltalio.app.ui.orders

import androidx.compose.runtime.MutableState
import com.raltalio.app.core.model.StockRow

internal class RemoveFromCartAction(
    private val inCart: Int,
    private val product: StockRow,
    private val cartState: MutableState<Map<String, Int>>,
) : Function0<Unit> {
    override fun invoke() {
        cartState.value = if (inCart <= 1) cartState.value - product.productId else cartState.value + (product.productId to inCart - 1)
    }
}
