package com.raltalio.app.ui.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Keeps the caller's state object, so changes made here reach every reader of it.
 */
class CustomerEditorAlertItem(private val error: MutableState<String?>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Dismissing clears error to null; confirm button and text share the same state.
        AlertDialog(onDismissRequest = { error.value = null }, confirmButton = { CustomerEditorAlertButtonLambda(error) }, title = `ComposableSingletons$CustomerEditorScreenKt`.INSTANCE.`getLambda_16$app_pilot`(), text = { CustomerEditorAlertTextLambda(error) }, dismissButton = null, icon = null)
    }
}
