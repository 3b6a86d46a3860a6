/*
 * Displays the returns list with the shared container and session, wiring its back action to
 * popping the back stack and its navigate action to the controller's navigateTo.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.returns.ReturnsScreen

/** Composable bridge for Returns list. */
internal class ReturnsRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Remembering the method reference avoids handing the screen a fresh callback object on
        // every recomposition of this route.
        val onNavigateTo = remember(navController) { navController::navigateTo }
        ReturnsScreen(
            container = container,
            session = session,
            onBack = onBack,
            navigate = onNavigateTo,
        )
    }
}
