/*
 * Shows the same product editor with no product id, so one editor serves both creating and
 * editing. Going back and finishing a save both pop this entry.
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

class TenantShellNewProductContent(
  private val container: AppContainer,
  private val session: Session,
  private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

  @Composable
  override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // As on the edit destination, the saved product's id is dropped, so after a save the user sees
    // the previous screen and not the new product's page.
    val onSaved: (String) -> Unit = remember(navController) { { navController.popBackStack() } }
    // null goes where the edit route passes its productId.
    ProductEditorScreen(container, session, null, onBack, onSaved)
  }
}
