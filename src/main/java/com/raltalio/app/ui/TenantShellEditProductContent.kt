/*
 * Shows the product editor for an existing product as a navigation destination, with productId
 * read from the entry's arguments. Going back and finishing a save both just pop the stack.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.inventory.ProductEditorScreen

class TenantShellEditProductContent(
  private val container: AppContainer,
  private val session: Session,
  private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

  @Composable
  override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // A missing bundle or key gives an empty string, never null, which keeps this path apart from
    // the null that the new-product destination passes.
    val productId = entry.arguments?.getString("productId").orEmpty()
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // The saved id is ignored here; the only response to a save is going back to the previous
    // entry.
    val onSaved: (String) -> Unit = remember(navController) { { navController.popBackStack() } }
    ProductEditorScreen(container, session, productId, onBack, onSaved)
  }
}
