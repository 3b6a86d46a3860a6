package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.team.TeamEditorScreen

internal class TeamEditorRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(_scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or "userId" key yields an empty string, not null, so this
        // screen never receives the null that TeamEditorNewRoute passes.
        TeamEditorScreen(
                container = container,
                session = session,
                userId = entry.arguments?.getString("userId").orEmpty(),
                onBack = { navController.popBackStack() },
                onSaved = { navController.popBackStack() },
        )
    }
}
