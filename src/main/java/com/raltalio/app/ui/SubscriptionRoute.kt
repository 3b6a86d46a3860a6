/*
 * Turns SubscriptionScreen into a navigation destination: the route object is itself the
 * composable content lambda, forwarding its held container and session and popping the back stack
 * on back.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.subscription.SubscriptionScreen

internal class SubscriptionRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(_scope: AnimatedContentScope, _entry: NavBackStackEntry) {
        // Shown for every session role, with no canManageTeam check such as SalesTeamRoute makes.
        SubscriptionScreen(
                container = container,
                session = session,
                onBack = { navController.popBackStack() },
        )
    }
}
