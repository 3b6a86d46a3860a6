package com.raltalio.app.ui.more

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AssignmentReturn
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.theme.amber100
import com.raltalio.app.ui.theme.amber600
import com.raltalio.app.ui.theme.blue100
import com.raltalio.app.ui.theme.blue700
import com.raltalio.app.ui.theme.red600
import com.raltalio.app.ui.theme.teal100
import com.raltalio.app.ui.theme.teal700
import com.raltalio.app.ui.theme.violet100
import com.raltalio.app.ui.theme.violet700

/**
 * Emits rows straight into the caller's layout, so the caller supplies the container; a
 * DividerLine goes between rows, never before the first or after the last.
 */
@Composable
fun MoreScreenSettingsRows(navigate: (String) -> Unit, session: Session) {
    // Each onClick is remembered with navigate as key, keeping one lambda per row across
    // recompositions until navigate changes.
    SettingsRow(
        "Reports", "Sales, products and routes",
        Icons.Outlined.BarChart, blue700, blue100,
        onClick = remember(navigate) { { navigate("reports") } }
    )
    DividerLine()
    SettingsRow(
        "Catalog", "Products, prices and VAT",
        Icons.Outlined.Inventory2, violet700, violet100,
        onClick = remember(navigate) { { navigate("products") } }
    )
    DividerLine()
    SettingsRow(
        "Ledger", "Receivables and collections",
        Icons.Outlined.AccountBalanceWallet, teal700, teal100,
        onClick = remember(navigate) { { navigate("ledger") } }
    )
    DividerLine()
    SettingsRow(
        "Returns & damages", "Credit notes and stock write-offs",
        Icons.Outlined.AssignmentReturn, red600, Color(0xFFFEE2E2),
        onClick = remember(navigate) { { navigate("returns") } }
    )
    // Warehouse management is only offered to tenant admins
    if (session.role.isTenantAdmin()) {
        // The divider is inside the branch so non-admins get no trailing divider under Returns.
        DividerLine()
        SettingsRow(
            "Warehouses", "Godowns and stock locations",
            Icons.Outlined.Warehouse, amber600, amber100,
            onClick = remember(navigate) { { navigate("warehouses") } }
        )
    }
}
