/*
 * Shows the settings screen; back is a remembered pop of the navigation stack, while backup is not
 * handled here but passed straight through from the constructor's onBackup.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.settings.SettingsScreen

/**
 * Settings destination; back pops the stack, backup is delegated to [onBackup].
 */
internal class TenantShellSettingsComposable(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
    private val onBackup: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // popBackStack returns a Boolean, so the trailing Unit makes the lambda a () -> Unit;
        // remember keys it on navController.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        SettingsScreen(container, session, onBack, onBackup)
    }
}
