/*
 * Shows LedgerScreen for its route, handing it the container and session this destination holds;
 * no arguments are read from the back-stack entry.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.ledger.LedgerScreen

class TenantShellLedgerDestination(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The navigate callback is remembered per navController, so it keeps its identity across
        // recompositions.
        LedgerScreen(
            container = container,
            session = session,
            navigate = remember(navController) { navController::navigateTo },
        )
    }
}
