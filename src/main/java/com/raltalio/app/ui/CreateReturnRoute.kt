/*
 * Reads the order id from the navigation arguments and hands it, with the shared container and
 * session, to the create-return screen together with back and completion callbacks built on one
 * navigation controller.
 */
package com.raltalio.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.returns.CreateReturnScreen

/** Composable bridge for Create Return. */
internal class CreateReturnRoute(
    private val container: AppContainer,
    private val session: Session,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing argument bundle or a missing key yields an empty string, so the screen always
        // gets a non-null id.
        val orderId: String = backStackEntry.arguments?.getString("orderId") ?: ""
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Replace the create screen with the new return's detail screen.
        val onReturnCreated = remember(navController) {
            { returnId: String ->
                navController.popBackStack()
                navController.navigate(Routes.salesReturn(returnId))
            }
        }
        CreateReturnScreen(
            container = container,
            session = session,
            orderId = orderId,
            onBack = onBack,
            onDone = onReturnCreated,
        )
    }
}
