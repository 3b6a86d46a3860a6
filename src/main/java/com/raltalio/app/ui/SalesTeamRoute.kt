package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.salesteam.SalesTeamScreen

/**
 * Session comes before container here (as in TenantShellSrDetailComposable and
 * TenantShellSrPlanEditorComposable), the reverse of the other routes, so positional constructor
 * calls must follow this order.
 */
internal class SalesTeamRoute(
    private val session: Session,
    private val container: AppContainer,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(_scope: AnimatedContentScope, _entry: NavBackStackEntry) {
        // Without canManageTeam, nothing is rendered: the destination stays blank, with no
        // redirect or pop.
        if (session.role.canManageTeam) {
            SalesTeamScreen(
                    container = container,
                    session = session,
                    onBack = { navController.popBackStack() },
                    onNavigate = navController::navigateTo,
            )
        }
    }
}
