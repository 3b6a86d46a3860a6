/*
 * Holds one order and a navigation callback so that invoking it opens that order's return route.
 */
package com.raltalio.app.ui.returns

import com.raltalio.app.core.db.Order
import com.raltalio.app.ui.navigation.Routes

class ReturnOpenAction(
    private val navigate: (String) -> Unit,
    private val order: Order,
) {
    operator fun invoke() {
        navigate(Routes.returnFor(order.id))
    }
}
