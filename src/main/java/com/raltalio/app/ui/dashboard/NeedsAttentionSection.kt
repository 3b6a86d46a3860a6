/*
 * Builds the dashboard's low-stock block. The header's "View all" action appears only when the
 * stats report a positive low-stock count. The choice between the empty-state card and the list
 * comes from the current `DashboardData` low-stock entries instead. Reading `data.value` here
 * means the section recomposes whenever that state changes.
 */
package com.raltalio.app.ui.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.model.DashboardStats
import com.raltalio.app.core.repo.DashboardData
import com.raltalio.app.ui.components.EmptyState
import com.raltalio.app.ui.components.SectionHeader

/**
 * "Needs attention" section: a header with a View all action while stock is low,
 * then either an in-card empty state or the low-stock list.
 */
@Composable
internal fun NeedsAttentionSection(
    stats: DashboardStats,
    navigate: (String) -> Unit,
    data: State<DashboardData>,
) {
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
        SectionHeader(
            title = "Needs attention",
            actionLabel = if (stats.lowStockCount > 0) "View all" else null,
            onAction = { navigate("inventory") },
        )
        // An empty low-stock list selects the reassuring empty card; any entries switch to the
        // list card with tighter vertical padding.
        if (data.value.lowStock.isEmpty()) {
            com.raltalio.app.ui.components.AppCard(contentPadding = PaddingValues(14.dp)) {
                EmptyState(
                    icon = Icons.Outlined.WarningAmber,
                    title = "You're in great shape!",
                    description = "No alerts need your attention.",
                )
            }
        } else {
            com.raltalio.app.ui.components.AppCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)) {
                // `LowStockListContent` returns a composable lambda, and the trailing `()` invokes
                // it at once inside the card.
                LowStockListContent(data, navigate)()
            }
        }
    }
}
