/*
 * Shows the tenant dashboard as a navigation destination. It gives the dashboard a route callback
 * built from TenantNavigator, so the dashboard can open other routes without holding the
 * controller.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.dashboard.DashboardScreen

class TenantShellDashboardContent(
  private val container: AppContainer,
  private val session: Session,
  private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

  @Composable
  override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Keyed on navController, so one TenantNavigator instance is reused across recompositions
    // until the controller changes.
    val navigateTo: (String) -> Unit = remember(navController) { TenantNavigator(navController) }
    DashboardScreen(container, session, navigateTo)
  }
}
