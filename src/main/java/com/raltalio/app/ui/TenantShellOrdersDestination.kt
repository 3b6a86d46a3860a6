/*
 * Shows OrdersScreen for its route with the container and session this destination holds, plus a
 * callback forwarding to navController's navigateTo.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.orders.OrdersScreen

class TenantShellOrdersDestination(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Because the reference is remembered keyed on navController, recomposition hands
        // OrdersScreen no new callback unless the controller changes.
        OrdersScreen(
            container = container,
            session = session,
            onNavigate = remember(navController) { navController::navigateTo },
        )
    }
}
