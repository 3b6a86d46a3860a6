/*
 * Renders the inventory screen's Manage section as a lazy-list item: a horizontally padded column
 * with a section header above a row of three action tiles. Each tile's click hands a fixed route
 * string to the navigate callback, and two tiles take a flag from the session's role.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddBox
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.theme.Blue700
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Violet700

@Composable
internal fun LazyItemScope.InventoryManageItem(session: Session, navigate: (String) -> Unit) {
        Column(Modifier.padding(horizontal = 20.dp), Arrangement.Top, Alignment.Start) {
            SectionHeader("Manage")
            // Every tile has weight 1f, so the three split the row's width equally after the two
            // 8dp gaps.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The fifth argument comes from the role here (canHandleStock), and from
                // isTenantAdmin for warehouses, while the catalog passes a constant true.
                InventoryAction("Stock in", "Receive purchase", Icons.Outlined.AddBox, Teal700, session.role.canHandleStock, Modifier.weight(1f), { navigate("stock/in") })
                InventoryAction("Catalog", "Products & prices", Icons.Outlined.Inventory2, Violet700, true, Modifier.weight(1f), { navigate("products") })
                InventoryAction("Warehouses", "Godowns", Icons.Outlined.Warehouse, Blue700, session.role.isTenantAdmin, Modifier.weight(1f), { navigate("warehouses") })
            }
        }
}
