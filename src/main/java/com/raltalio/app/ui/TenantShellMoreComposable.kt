/*
 * Shows the More screen with the container, the session and a remembered callback that sends each
 * requested route through the shared navigateTo helper.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.more.MoreScreen

/**
 * "More" destination; routes requested by the screen go through [navigateTo].
 */
internal class TenantShellMoreComposable(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembering against navController keeps the same lambda across recompositions; it is
        // rebuilt only when a different controller is passed in.
        val onNavigate = remember(navController) {
            { route: String -> navController.navigateTo(route) }
        }
        MoreScreen(container, session, onNavigate)
    }
}
