/*
 * Renders the inventory screen with the shared container and session and a navigation callback
 * bound to the injected controller.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.inventory.InventoryScreen

/** Composable bridge for Inventory. */
internal class InventoryRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The bound reference is remembered per controller, so recompositions pass the same
        // callback instance and a new one is made only when the controller changes.
        val onNavigateTo = remember(navController) { navController::navigateTo }
        InventoryScreen(
            container = container,
            session = session,
            onNavigateTo = onNavigateTo,
        )
    }
}
