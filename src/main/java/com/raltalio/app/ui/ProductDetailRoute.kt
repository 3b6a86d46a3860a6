/*
 * Shows one product's detail screen, with the product id taken from the back stack entry's
 * arguments. Back is wired to a pop, and onward navigation goes to the controller's navigateTo.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.inventory.ProductDetailScreen

internal class ProductDetailRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // An absent arguments bundle or absent "productId" key falls back to an empty string, so
        // the screen always receives a non-null id.
        val productId = entry.arguments?.getString("productId").orEmpty()
        ProductDetailScreen(
            container = container,
            session = session,
            productId = productId,
            onBack = { navController.popBackStack() },
            navigate = navController::navigateTo,
        )
    }
}
