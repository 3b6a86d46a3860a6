/*
 * Shows the movements screen for the current session. Its back action pops the back stack, and its
 * navigate callback is bound to this route's navigation controller so the screen can open other
 * destinations.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.inventory.MovementsScreen

internal class MovementsRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        MovementsScreen(
            container = container,
            session = session,
            onBack = { navController.popBackStack() },
            navigate = navController::navigateTo,
        )
    }
}
