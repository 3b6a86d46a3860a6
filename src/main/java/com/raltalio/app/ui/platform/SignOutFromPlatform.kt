/*
 * Suspends while the container's auth service signs the current user out.
 */
package com.raltalio.app.ui.platform

import com.raltalio.app.AppContainer

internal suspend fun signOutFromPlatform(container: AppContainer) {
    container.auth.signOut()
}
