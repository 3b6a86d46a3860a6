package com.raltalio.app.ui

import com.raltalio.app.AppContainer
import kotlinx.coroutines.CoroutineScope

class SuspendedScreenSignOut(
  private val container: AppContainer,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope is unused; this only awaits signOut.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    container.auth.signOut()
  }
}
