/*
 * Shows the plan editor for the userId in the back-stack arguments, only when the session role can
 * manage the team; both going back and a finished save pop the navigation stack.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.salesteam.SrPlanEditorScreen

/**
 * SR plan editor destination; rendered only for roles that can manage the team.
 * Both callbacks pop back to the previous screen.
 */
internal class TenantShellSrPlanEditorComposable(
    private val session: Session,
    private val container: AppContainer,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Other roles get an empty destination, because nothing is composed.
        if (!session.role.canManageTeam) return
        // A missing argument bundle or userId becomes an empty string, so the editor always gets a
        // non-null id.
        val userId = entry.arguments?.getString("userId") ?: ""
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Behaves exactly like onBack but is remembered separately and passed as onSaved, so after
        // a save the editor closes the same way.
        val onClose = remember(navController) { { navController.popBackStack(); Unit } }
        SrPlanEditorScreen(
            container = container,
            session = session,
            userId = userId,
            onBack = onBack,
            onSaved = onClose,
        )
    }
}
