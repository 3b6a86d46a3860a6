/*
 * Renders the team list's header row with active and total seat counts, passing the manage
 * permission and navigation callback through to the add-member action.
 */
package com.raltalio.app.ui.team

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.raltalio.app.core.db.User
import com.raltalio.app.ui.components.ScreenHeader

@Composable
internal fun LazyItemScope.TeamScreenHeaderItem(
    active: List<User>,
    team: State<List<User>>,
    canManage: Boolean,
    navigate: (String) -> Unit,
) {
    // Reading team.value here makes the header recompose when the team changes; with 3 active and
    // 5 users the subtitle reads "3 active · 5 total seats".
    ScreenHeader(
        title = "Team",
        subtitle = "${active.size} active · ${team.value.size} total seats",
        actions = { TeamScreenActions(canManage, navigate) },
    )
}
