/*
 * Connects the customer detail content to navigation. It passes the screen's dependencies straight
 * through and turns each of the three CustomerDetailAction values into a route for the same
 * customerId, which it hands to onNavigate.
 */
package com.raltalio.app.ui.customers

import androidx.compose.runtime.Composable
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.navigation.Routes

/** Customer detail destination: its actions open a new order, a payment or the editor. */
@Composable
fun CustomerDetailScreen(
    container: AppContainer,
    session: Session,
    customerId: String,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    CustomerDetailScreenContent(container, session, customerId, onBack) { action ->
        when (action) {
            CustomerDetailAction.NewOrder -> onNavigate(Routes.orderNewFor(customerId))
            CustomerDetailAction.RecordPayment -> onNavigate(Routes.payment(customerId))
            CustomerDetailAction.Edit -> onNavigate(Routes.customerEdit(customerId))
        }
    }
}
