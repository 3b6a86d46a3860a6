/*
 * Turns a back-stack entry into a CustomerDetailScreen call, passing the container and session
 * this destination holds.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.customers.CustomerDetailScreen

class TenantShellCustomerDetailDestination(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or a missing customerId key gives an empty string, so the
        // screen always gets a non-null id.
        val customerId = entry.arguments?.getString("customerId") ?: ""
        // Both callbacks are remembered per navController, so they keep their identity across
        // recompositions.
        CustomerDetailScreen(
            container = container,
            session = session,
            customerId = customerId,
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onNavigate = remember(navController) { navController::navigateTo },
        )
    }
}
