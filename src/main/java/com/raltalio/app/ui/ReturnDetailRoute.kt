/*
 * Reads the return id from the back stack entry and shows the return detail screen, giving it the
 * shared container and session plus back and navigate callbacks that share one controller.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.returns.ReturnDetailScreen

/** Composable bridge for Return Detail. */
internal class ReturnDetailRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Falls back to an empty string when the arguments or the key are absent, so the id passed
        // on is never null.
        val returnId: String = backStackEntry.arguments?.getString("returnId") ?: ""
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onNavigateTo = remember(navController) { navController::navigateTo }
        ReturnDetailScreen(
            container = container,
            session = session,
            returnId = returnId,
            onBack = onBack,
            navigate = onNavigateTo,
        )
    }
}
