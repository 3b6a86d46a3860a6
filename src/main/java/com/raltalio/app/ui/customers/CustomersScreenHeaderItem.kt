/*
 * Renders a lazy-list header titled "Parties" that counts customers and routes, with header
 * actions that depend on the session's role.
 */
package com.raltalio.app.ui.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.components.ScreenHeader

@Composable
internal fun LazyItemScope.CustomersScreenHeaderItem(
    routes: List<String>,
    customers: State<List<CustomerBalance>>,
    session: Session,
    navigate: (String) -> Unit,
) {
    // Reads customers.value here, so the subtitle follows that State; for example, 12 customers on
    // 3 routes show "12 retailers across 3 routes".
    ScreenHeader(
        "Parties",
        "${customers.value.size} retailers across ${routes.size} routes",
    ) {
        CustomersScreenHeaderActions(session, navigate)
    }
}
