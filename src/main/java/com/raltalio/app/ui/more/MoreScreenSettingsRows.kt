/*
 * Builds the list of navigation rows on the More screen, with dividers between them. Each row has
 * a title, a subtitle, an icon, a dark and light colour pair, and a click that passes a fixed
 * route string to navigate. The rows always appear in the order Reports, Catalog, Ledger, Returns
 * & damages and Team. Warehouses is added after Team only when the session's role is tenant admin.
 */
package com.raltalio.app.ui.more

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AssignmentReturn
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.theme.Amber100
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Blue100
import com.raltalio.app.ui.theme.Blue700
import com.raltalio.app.ui.theme.Green100
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red100
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Violet100
import com.raltalio.app.ui.theme.Violet700

/**
 * The rows are emitted straight into the caller's layout with no container around them, so the
 * caller sets their spacing, grouping and scrolling.
 */
@Composable
fun MoreScreenSettingsRows(navigate: (String) -> Unit, session: Session) {
    // Arguments are positional: title, subtitle, icon, then the darker shade and the matching 100
    // shade of one hue, in the order SettingsRow declares them.
    SettingsRow(
        "Reports", "Sales, products and routes",
        Icons.Outlined.BarChart, Blue700, Blue100,
        onClick = remember(navigate) { { navigate("reports") } }
    )
    // Dividers go only between rows, never after the last one, so any row added later needs a
    // divider placed before it.
    DividerLine()
    SettingsRow(
        "Catalog", "Products, prices and VAT",
        Icons.Outlined.Inventory2, Violet700, Violet100,
        onClick = remember(navigate) { { navigate("products") } }
    )
    DividerLine()
    SettingsRow(
        "Ledger", "Receivables and collections",
        Icons.Outlined.AccountBalanceWallet, Teal700, Teal100,
        onClick = remember(navigate) { { navigate("ledger") } }
    )
    DividerLine()
    SettingsRow(
        "Returns & damages", "Credit notes and stock write-offs",
        Icons.Outlined.AssignmentReturn, Red600, Red100,
        onClick = remember(navigate) { { navigate("returns") } }
    )
    DividerLine()
    SettingsRow(
        "Team", "Members, roles and sign-in PINs",
        Icons.Outlined.Groups, Green700, Green100,
        onClick = remember(navigate) { { navigate("team") } }
    )
    // Warehouse management is only offered to tenant admins
    if (session.role.isTenantAdmin) {
        // The divider is inside the branch so non-admins get no trailing divider under Team.
        DividerLine()
        // This remember sits inside the branch, so its cached lambda is created when the row
        // enters composition and discarded once the role is no longer tenant admin.
        SettingsRow(
            "Warehouses", "Godowns and stock locations",
            Icons.Outlined.Warehouse, Amber600, Amber100,
            onClick = remember(navigate) { { navigate("warehouses") } }
        )
    }
}
