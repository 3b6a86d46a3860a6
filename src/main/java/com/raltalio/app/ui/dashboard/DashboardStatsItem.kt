/*
 * Shows a two-by-two grid of dashboard summary tiles built from one DashboardStats snapshot.
 * Tapping a tile passes a route string to the navigate callback. Invoking the class as a
 * composable lays out a column with horizontal padding that holds two rows of two tiles.
 */
package com.raltalio.app.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.PendingActions
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.DashboardStats
import com.raltalio.app.core.util.formatPaiseShort
import com.raltalio.app.ui.components.StatTile
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Blue700
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Violet700

/**
 * Both fields are read-only, so the tiles always show the stats given when the instance was built.
 * Taps reach navigation only through the routes "ledger", "inventory", "orders" and "reports".
 */
internal class DashboardStatsItem(
    private val stats: DashboardStats,
    private val navigate: (String) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(Modifier.padding(horizontal = 20.dp)) {
            Spacer(Modifier.height(12.dp))
            // Both tiles in a row use weight 1f, so they split the width left after the 10dp gap
            // equally. For example, a 320dp row gives each tile 155dp.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The subtitle depends on customersOverLimit. A value of 3 gives "3 over credit
                // limit", while 0 or less gives "Across all parties". The amount is in paise and
                // is shortened by formatPaiseShort.
                StatTile(
                    title = "Outstanding",
                    value = formatPaiseShort(stats.outstandingPaise),
                    icon = Icons.Outlined.AccountBalanceWallet,
                    tint = Teal700,
                    modifier = Modifier.weight(1f),
                    subtitle = if (stats.customersOverLimit > 0)
                        "${stats.customersOverLimit} over credit limit" else "Across all parties",
                    onClick = { navigate("ledger") },
                )
                StatTile(
                    title = "Low stock",
                    value = stats.lowStockCount.toString(),
                    icon = Icons.Outlined.Inventory2,
                    tint = Amber600,
                    modifier = Modifier.weight(1f),
                    subtitle = "Need restocking",
                    onClick = { navigate("inventory") },
                )
            }
            // This 10dp vertical gap matches the 10dp horizontal spacing, so the gaps in the grid
            // are even.
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatTile(
                    title = "Pending orders",
                    value = stats.pendingOrders.toString(),
                    icon = Icons.Outlined.PendingActions,
                    tint = Blue700,
                    modifier = Modifier.weight(1f),
                    subtitle = "Drafts & to deliver",
                    onClick = { navigate("orders") },
                )
                // Month sales go through the same paise formatter as the outstanding amount. The
                // order count is put into the subtitle as a raw number.
                StatTile(
                    title = "This month",
                    value = formatPaiseShort(stats.monthSalesPaise),
                    icon = Icons.Outlined.TrendingUp,
                    tint = Violet700,
                    modifier = Modifier.weight(1f),
                    subtitle = "${stats.monthOrders} orders billed",
                    onClick = { navigate("reports") },
                )
            }
        }
    }
}
