/*
 * Shows the warehouses screen for the shared container and session. It reads nothing from the back
 * stack entry and offers only a back action that pops the navigation back stack.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.inventory.WarehousesScreen

/**
 * Takes the same three dependencies as the other routes, but here only the back action uses the
 * navigation controller.
 */
internal class WarehousesRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        WarehousesScreen(
            container = container,
            session = session,
            onBack = { navController.popBackStack() },
        )
    }
}
