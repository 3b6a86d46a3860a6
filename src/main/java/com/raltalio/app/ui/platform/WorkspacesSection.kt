/*
 * Renders a workspaces block: a header whose action opens the "platform/tenants" route, then one
 * card holding either an empty-state hint or the workspace rows. The list arrives as State and is
 * read here, so a changed list recomposes the section.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

@Composable
internal fun WorkspacesSection(navigate: (String) -> Unit, overviews: State<List<TenantOverview>>) {
    Column(Modifier.padding(horizontal = 20.dp)) {
        SectionHeader("Workspaces", action = "View all") { navigate("platform/tenants") }
        // An empty list picks the hint card with 14dp padding on all sides.
        if (overviews.value.isEmpty()) {
            // Placeholder card shown when there are no workspaces
            AppCard(contentPadding = PaddingValues(14.dp)) {
                NoWorkspacesHint()
            }
        } else {
            AppCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)) {
                // The State is passed down, not its value.
                WorkspaceRows(overviews, navigate)
            }
        }
    }
}
