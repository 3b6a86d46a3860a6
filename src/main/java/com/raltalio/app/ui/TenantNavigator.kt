/*
 * Wraps a NavHostController as a String callback that passes each route to navigateTo.
 */
package com.raltalio.app.ui

import androidx.navigation.NavHostController

class TenantNavigator(
  private val controller: NavHostController,
) : (String) -> Unit {
  override fun invoke(route: String) {
    controller.navigateTo(route)
  }
}
