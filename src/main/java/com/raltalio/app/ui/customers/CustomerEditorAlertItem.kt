/*
 * Shows a save-failure alert for the message held in the caller's shared error state, and writes
 * null back to that state on dismiss or OK.
 */
package com.raltalio.app.ui.customers

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CustomerEditorAlertItem(error: MutableState<String?>) {
    AlertDialog(
        onDismissRequest = { error.value = null },
        confirmButton = { TextButton(onClick = { error.value = null }) { Text("OK") } },
        title = { Text("Couldn't save party") },
        text = { Text(error.value.orEmpty()) },
    )
}
