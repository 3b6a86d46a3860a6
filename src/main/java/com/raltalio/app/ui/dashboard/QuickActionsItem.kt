/*
 * Draws a padded "Quick actions" section as a lazy-list item: a header above one row of four
 * tiles, each given a label, icon, theme color, a flag from the session's role and a click handler
 * that passes a fixed route string to navigate.
 */
package com.raltalio.app.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddBox
import androidx.compose.material.icons.rounded.AddShoppingCart
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.PersonAddAlt
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Violet700

@Composable
internal fun LazyItemScope.QuickActionsItem(session: Session, navigate: (String) -> Unit) {
    Column(Modifier.padding(horizontal = 20.dp)) {
        SectionHeader("Quick actions")
        // Each tile gets Modifier.weight(1f), so the row's width is split into four equal parts
        // with 6 dp gaps, and Alignment.Top lines up tiles of differing height at their tops.
        Row(Modifier, Arrangement.spacedBy(6.dp), Alignment.Top) {
            QuickAction(
                "New order", Icons.Rounded.AddShoppingCart, Teal700,
                session.role.canSell, Modifier.weight(1f),
            ) { navigate("order/new") }
            // This is the only tile whose flag combines two role checks: it is true when the role
            // can sell or is a tenant admin.
            QuickAction(
                "Add party", Icons.Rounded.PersonAddAlt, Violet700,
                session.role.canSell || session.role.isTenantAdmin, Modifier.weight(1f),
            ) { navigate("customer/new") }
            QuickAction(
                "Stock in", Icons.Rounded.AddBox, Amber600,
                session.role.canHandleStock, Modifier.weight(1f),
            ) { navigate("stock/in") }
            QuickAction(
                "Collect", Icons.Rounded.Payments, Green700,
                session.role.canHandleMoney, Modifier.weight(1f),
            ) { navigate("ledger") }
        }
    }
}
