/*
 * Click handler that navigates to the product route for the row's product id; a null product makes
 * the click do nothing.
 */
package com.raltalio.app.ui.inventory

import com.raltalio.app.core.model.StockRow
import com.raltalio.app.ui.navigation.Routes

internal class ProductClickAction(
    private val product: StockRow?,
    private val navigate: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
                if (product != null) navigate(Routes.product(product.productId))
    }
}
