package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.salesteam.SrDetailScreen

/**
 * SR detail destination; rendered only for roles that can manage the team.
 */
internal class TenantShellSrDetailComposable(
    private val session: Session,
    private val container: AppContainer,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Roles without team management compose nothing here, so reaching this route renders a
        // blank destination.
        if (!session.role.canManageTeam) return
        // A missing userId argument becomes an empty string, never null.
        val userId = entry.arguments?.getString("userId") ?: ""
        // The trailing Unit drops popBackStack's Boolean so the lambda is () -> Unit.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onNavigate = remember(navController) {
            { route: String -> navController.navigateTo(route) }
        }
        SrDetailScreen(
            container = container,
            session = session,
            userId = userId,
            onBack = onBack,
            onNavigate = onNavigate,
        )
    }
}
