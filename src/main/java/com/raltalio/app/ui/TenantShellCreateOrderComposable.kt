package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.orders.CreateOrderScreen

/**
 * Create-order destination with an optional preselected customer.
 * [onBack] pops the stack; once an order is created this screen is popped
 * and the new order's details are opened in its place.
 */
internal class TenantShellCreateOrderComposable(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Left null when no customerId argument is present, so no customer is preselected.
        val preselectedId = entry.arguments?.getString("customerId")
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onOrderCreated = remember(navController) {
            { orderId: String ->
                navController.popBackStack()
                // Navigating after the pop puts the order details in this screen's place, so back
                // from details does not return to the submitted form.
                navController.navigate(Routes.order(orderId))
            }
        }
        CreateOrderScreen(container, session, preselectedId, onBack, onOrderCreated)
    }
}
