/*
 * Resets a user's PIN via the container's users and mirrors progress and outcome into Compose
 * state.
 */
package com.raltalio.app.ui.team

import androidx.compose.runtime.MutableState
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.User

private suspend fun resetPinAndNotify(
    container: AppContainer,
    existing: User,
    busyState: MutableState<Boolean>,
    newPinState: MutableState<String>,
    showPinResetState: MutableState<Boolean>,
    errorState: MutableState<String>
) {
    // Busy covers the whole suspended call and is cleared after either outcome.
    busyState.value = true
    // resetPin reports failure through its Result rather than by throwing
    container.users.resetPin(existing, newPinState.value)
        .onSuccess {
            // Success hides the PIN reset view and clears the typed PIN.
            showPinResetState.value = false
            newPinState.value = ""
        }.onFailure {
            // A failure with no message gets a fixed text.
            errorState.value = it.message ?: "Could not reset PIN"
        }
    busyState.value = false
}
