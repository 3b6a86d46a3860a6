/*
 * Shows the new-tenant screen as a navigation destination. Back pops the stack, and a successful
 * create swaps this screen for the detail route of the tenant that was just created.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.platform.PlatformNewTenantScreen

class PlatformShellNewTenantContent(
  private val container: AppContainer,
  private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

  @Composable
  override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // remember keys on navController, so each recomposition reuses the same lambda until the
    // controller instance changes.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    val onCreated: (String) -> Unit = remember(navController) {
      { id ->
        navController.popBackStack()
        // This runs after the pop, so Back from the new tenant's page goes to the screen that
        // opened the form and not to the finished form.
        navController.navigate(Routes.platformTenant(id))
      }
    }
    PlatformNewTenantScreen(container, onBack, onCreated)
  }
}
