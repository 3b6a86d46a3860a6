/*
 * Shows ReportsScreen for its route with the container and session, plus two callbacks bound to
 * the controller: onBack pops one back-stack entry and navigate forwards to navigateTo.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.reports.ReportsScreen

class TenantShellReportsDestination(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both callbacks are remembered per navController, and onBack ends in Unit so that
        // popBackStack's Boolean is discarded.
        ReportsScreen(
            container = container,
            session = session,
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            navigate = remember(navController) { navController::navigateTo },
        )
    }
}
