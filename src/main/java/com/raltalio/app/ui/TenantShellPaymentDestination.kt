/*
 * Shows PaymentScreen for its route, passing the container and session plus the customerId and
 * orderId read from the back-stack entry.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.customers.PaymentScreen

/**
 * Built once with the container, session and controller, so each invocation needs only the
 * back-stack entry.
 */
class TenantShellPaymentDestination(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or key gives an empty customerId rather than null.
        val customerId = entry.arguments?.getString("customerId") ?: ""
        // orderId has no fallback, so an entry without one passes null.
        val orderId = entry.arguments?.getString("orderId")
        // Back and done both pop one back-stack entry; each lambda ends in Unit to drop
        // popBackStack's Boolean.
        PaymentScreen(
            container = container,
            session = session,
            customerId = customerId,
            orderId = orderId,
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onDone = remember(navController) { { navController.popBackStack(); Unit } },
        )
    }
}
