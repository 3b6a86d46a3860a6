/*
 * Shows the customer list's empty-state card and picks its wording by whether the customers list
 * it receives has any entries at all.
 */
package com.raltalio.app.ui.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.People
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.ui.components.EmptyState

@Composable
internal fun LazyItemScope.CustomersEmptyState(
    customers: State<List<CustomerBalance>>,
    navigate: (String) -> Unit,
) {
    // An empty list gets the "Add party" action, which navigates to "customer/new". Otherwise
    // primaryAction is null, and only the title and message change to suggest another search or
    // route.
    EmptyState(
        icon = Icons.Outlined.People,
        title = if (customers.value.isEmpty()) "No parties yet" else "No matching parties",
        message = if (customers.value.isEmpty()) {
            "Add retailers to start billing, tracking credit limits and collecting payments."
        } else {
            "Try another search or route."
        },
        primaryAction = if (customers.value.isEmpty()) "Add party" else null,
        onPrimaryAction = { navigate("customer/new") },
    )
}
