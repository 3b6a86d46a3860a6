package com.raltalio.app.ui.team

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Header action: only users who can manage the team get the "add member" button.
@Composable
internal fun TeamScreenActions(
    canManage: Boolean,
    navigate: (String) -> Unit,
) {
    // When canManage is false nothing is emitted, so the header's actions slot stays empty.
    if (canManage) {
        // Tapping passes the route "team/new" to navigate.
        IconButton(
            onClick = { navigate("team/new") },
        ) {
            Icon(Icons.Default.Add, contentDescription = null)
        }
    }
}
