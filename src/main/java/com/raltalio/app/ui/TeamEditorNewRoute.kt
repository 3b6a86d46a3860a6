package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.team.TeamEditorScreen

internal class TeamEditorNewRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(_scope: AnimatedContentScope, _entry: NavBackStackEntry) {
        // Passes a null userId, unlike TeamEditorRoute, which reads it from the route. Back
        // and save each pop exactly one back-stack entry.
        TeamEditorScreen(
                container = container,
                session = session,
                userId = null,
                onBack = { navController.popBackStack() },
                onSaved = { navController.popBackStack() },
        )
    }
}
