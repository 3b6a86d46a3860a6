package com.raltalio.app.ui.salesteam

import com.raltalio.app.core.db.Order
import com.raltalio.app.ui.navigation.Routes

/** Click action for an order row: opens that order's detail screen. */
internal fun openOrderAction(navigate: (String) -> Unit, order: Order): () -> Unit = {
    navigate(Routes.order(order.id))
}
