/*
 * Shows the "Invoices" section header. It offers an "All orders" link only when the order list
 * isn't empty, and tapping it navigates to the "orders" route.
 */
package com.raltalio.app.ui.salesteam

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.raltalio.app.core.db.Order
import com.raltalio.app.ui.components.SectionHeader

@Composable
internal fun SrInvoicesHeader(
    navigate: (String) -> Unit,
    orders: List<Order>,
) {
    SectionHeader(
        title = "Invoices",
        actionLabel = if (orders.isEmpty()) null else "All orders",
        onAction = remember(navigate) { { navigate("orders") } },
    )
}
