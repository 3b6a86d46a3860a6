/*
 * Shows the screen for picking an order to return, passing the shared container and session and
 * two callbacks bound to the injected controller; it reads no route arguments.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.returns.ReturnOrderPickerScreen

/** Composable bridge for Return Order Picker. */
internal class ReturnOrderPickerRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Both callbacks are keyed on the controller, which keeps them stable across
        // recompositions until the controller instance changes.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onNavigateTo = remember(navController) { navController::navigateTo }
        ReturnOrderPickerScreen(
            container = container,
            session = session,
            onBack = onBack,
            navigate = onNavigateTo,
        )
    }
}
