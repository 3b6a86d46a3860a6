/*
 * Wraps TeamScreen as a composable navigation destination: the route object itself is the content
 * lambda, ignoring both the animation scope and the back-stack entry, so the screen reads no route
 * arguments.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.team.TeamScreen

/**
 * Constructor order is container, session, controller, the reverse of SalesTeamRoute's.
 */
internal class TeamRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(_scope: AnimatedContentScope, _entry: NavBackStackEntry) {
        // Navigation requests go to navController's navigateTo. TeamScreen takes no back callback.
        TeamScreen(
                container = container,
                session = session,
                navigate = navController::navigateTo,
        )
    }
}
