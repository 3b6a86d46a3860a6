/*
 * Supplies the header's action slot as a composable function object that shows a stock-in button
 * only when the session role can handle stock.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import com.raltalio.app.core.model.Session

/**
 * Because it implements a composable lambda type, an instance is called directly, as in
 * InventoryHeaderActions(session, navigate)().
 */
internal class InventoryHeaderActions(
    private val session: Session,
    private val navigate: (String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only roles allowed to handle stock get the stock-in button.
        if (session.role.canHandleStock) {
            IconButton(onClick = { navigate("stock/in") }) { Icon(Icons.Outlined.AddBox, contentDescription = "Stock in") }
        }
    }
}
