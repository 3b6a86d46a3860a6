/*
 * Shows one tenant's detail screen as a navigation destination. The tenant id comes from the
 * back-stack entry's arguments, and leaving the screen pops the stack.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.platform.PlatformTenantDetailScreen

class PlatformShellTenantDetailContent(
  private val container: AppContainer,
  private val session: Session,
  private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

  @Composable
  override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // If the bundle or the tenantId key is missing, orEmpty gives an empty string instead of null,
    // so the screen always gets a non-null String.
    val tenantId = entry.arguments?.getString("tenantId").orEmpty()
    // Remembered per controller, so the same callback is kept across recompositions.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    PlatformTenantDetailScreen(container, session, tenantId, onBack)
  }
}
