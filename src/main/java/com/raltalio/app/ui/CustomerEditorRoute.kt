/*
 * Opens the customer editor on an existing customer. The customer id is read from the arguments of
 * the back stack entry the route is invoked with, and leaving or finishing the editor pops the
 * back stack.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.customers.CustomerEditorScreen

internal class CustomerEditorRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        CustomerEditorScreen(
            container = container,
            session = session,
            customerId = entry.arguments?.getString("customerId").orEmpty(),
            onBack = { navController.popBackStack() },
            onDone = { navController.popBackStack() },
        )
    }
}
