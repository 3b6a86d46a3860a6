/*
 * Shows the stock-in screen, optionally preset to a product whose id comes from the entry's
 * "productId" argument. Backing out and completing both pop the back stack to the previous
 * destination.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.inventory.StockInScreen

internal class StockInRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        StockInScreen(
            container = container,
            session = session,
            presetProductId = entry.arguments?.getString("productId"),
            onBack = { navController.popBackStack() },
            onDone = { navController.popBackStack() },
        )
    }
}
