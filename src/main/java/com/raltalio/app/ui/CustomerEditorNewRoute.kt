/*
 * Opens the customer editor for creating a new customer. It holds the shared container and session
 * from construction and, when composed, passes no customer id to the editor.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.customers.CustomerEditorScreen

/**
 * Keeps the dependencies that each composition of this destination hands straight to the editor
 * screen.
 */
internal class CustomerEditorNewRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Backing out and finishing both pop the back stack, so either way the user returns to the
        // destination that opened the editor.
        CustomerEditorScreen(
            container = container,
            session = session,
            customerId = null,
            onBack = { navController.popBackStack() },
            onDone = { navController.popBackStack() },
        )
    }
}
