/*
 * Shows the customers screen, handing it the container, the session and a remembered callback that
 * forwards any route it requests to the shared navigateTo helper.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.customers.CustomersScreen

/**
 * Customers destination; routes requested by the screen go through [navigateTo].
 */
internal class TenantShellCustomersComposable(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keyed on navController, so recompositions reuse one callback instance until the
        // controller itself changes.
        val onNavigate = remember(navController) {
            { route: String -> navController.navigateTo(route) }
        }
        CustomersScreen(container, session, onNavigate)
    }
}
