package com.raltalio.app.ui.customers

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.raltalio.app.core.model.Session

// Only roles that can sell, or tenant admins, get the "new customer" action.
@Composable
internal fun CustomersScreenHeaderActions(session: Session, navigate: (String) -> Unit) {
    if (session.role.canSell || session.role.isTenantAdmin) {
        // Navigation is left to the caller's callback, which receives this fixed route string with
        // no customer arguments attached.
        IconButton(onClick = { navigate("customer/new") }) {
            Icon(Icons.Filled.Add, contentDescription = "Add customer")
        }
    }
}
