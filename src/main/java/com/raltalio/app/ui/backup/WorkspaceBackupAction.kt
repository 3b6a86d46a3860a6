/*
 * Runs a password-protected workspace save or restore driven by Android document pickers. The
 * returned callback records the request and opens a picker. A picked file opens the password
 * dialog, and confirming starts a coroutine that runs performWorkspaceBackup off the main thread.
 * The request mode and the picked file survive recreation through rememberSaveable; the passwords,
 * busy flag and message do not. Each step happens in order: callback, picker, password dialog,
 * background work, then a result dialog.
 */
package com.raltalio.app.ui.backup

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.raltalio.app.AppContainer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.rememberCoroutineScope

@Composable
fun rememberWorkspaceBackupAction(
    container: AppContainer,
    activeOwnerId: String?,
    canRestore: Boolean,
): (String?) -> Unit {
    // A null value selects restore mode, so the state starts in restore mode until a save request
    // stores an owner id.
    var ownerId by rememberSaveable { mutableStateOf<String?>(null) }
    val isRestore = ownerId == null
    val title = if (isRestore) "Restore backup" else "Save backup"
    // This is re-evaluated on every recomposition. If the active owner changes after a save was
    // requested, the password and progress dialogs stop showing.
    val canContinue =
        if (isRestore) canRestore
        else ownerId == activeOwnerId
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var selectedUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // The passwords use remember rather than rememberSaveable, so they are not written to saved
    // instance state and are lost on recreation while the picked file is kept.
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    // Setting selectedUri back to null is what closes the password dialog, because the dialog is
    // shown only while a file is chosen.
    val clearPasswords: () -> Unit = {
        selectedUri = null
        password = ""
        confirmation = ""
    }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // A cancelled picker delivers a null uri, so no dialog appears.
    val restore = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> selectedUri = uri }
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri -> selectedUri = uri }
    val chosen = selectedUri
    if (chosen != null && canContinue) AlertDialog(onDismissRequest = clearPasswords,
        confirmButton = { TextButton(onClick = {
            val entered = password; val exportOwner = ownerId; clearPasswords()
            busy = true
            scope.launch {
                performWorkspaceBackup(
                    exportOwner, container, isRestore, context, chosen,
                    entered, { message = it }, { busy = it },
                )
            }
        },
            enabled = password.length >= 12 && (isRestore || password == confirmation)) { Text(title) } },
        dismissButton = { TextButton(onClick = clearPasswords) { Text("Cancel") } },
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text("Backup password") },
                    supportingText = { passwordSupportingText(isRestore) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
                if (!isRestore)
                    OutlinedTextField(
                        value = confirmation,
                        onValueChange = { confirmation = it },
                        label = { Text("Confirm password") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                    )
            }
        },
    )
    message?.let { AlertDialog(onDismissRequest = { message = null },
            confirmButton = { TextButton(onClick = { message = null }) { Text("OK") } },
            text = { Text(it) }) }
    // The empty dismiss handler makes this progress dialog impossible to dismiss while the work
    // runs.
    if (busy && canContinue) AlertDialog(onDismissRequest = {},
        confirmButton = {}, text = {
            Text(if (isRestore) "Restoring workspace…" else "Saving workspace…")
        })
    // Requests are ignored while a backup runs or when not permitted. For example, a request for
    // owner "a" while activeOwnerId is "b" does nothing, and a null request needs canRestore.
    return { request ->
        if (!busy && (if (request == null) canRestore else request == activeOwnerId)) {
            ownerId = request
            // Restore accepts a file of any MIME type, while save only suggests a file name that
            // the user can change in the picker.
            if (request == null) restore.launch(arrayOf("*/*"))
            else save.launch("Raltalio-workspace.raltalio")
        }
    }
}

/**
 * Saves the workspace to [uri] for [ownerId], or restores it from [uri] when [isRestore]. The
 * outcome is reported through [onMessage]; [onBusy] is cleared at the end either way.
 */
private suspend fun performWorkspaceBackup(
    ownerId: String?,
    container: AppContainer,
    isRestore: Boolean,
    context: Context,
    uri: Uri,
    password: String,
    onMessage: (String) -> Unit,
    onBusy: (Boolean) -> Unit,
) {
    try {
        // Key derivation and the file copy are slow, so they run off the main thread.
        withContext(Dispatchers.IO) {
            val resolver = context.contentResolver
            if (isRestore) {
                // A null stream reaches error(), which throws an IllegalStateException that the
                // generic catch below turns into the message; use closes the stream even when
                // restore throws.
                resolver.openInputStream(uri)?.use { container.backup.restore(password, it) }
                    ?: error("Could not open the backup file.")
            } else {
                // The save path is only reached with the non-null owner id the callback stored, so
                // this check holds on that path.
                resolver.openOutputStream(uri)?.use { container.backup.export(checkNotNull(ownerId), password, it) }
                    ?: error("Could not create the backup file.")
            }
        }
        if (isRestore) {
            // The device now holds a workspace, so first-run setup gives way to sign-in.
            container.finishWorkspaceSetup()
            onMessage("Workspace restored. Sign in with your mobile number and PIN.")
        } else {
            onMessage("Backup saved. Keep the password safe: without it the backup cannot be restored.")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // The exception's own text is preferred, and a generic message is the fallback when it has
        // none.
        onMessage(e.message ?: if (isRestore) "Could not restore the backup." else "Could not save the backup.")
    } finally {
        onBusy(false)
    }
}

/**
 * Shows the hint under the password field, describing the length rule when saving and which
 * password to enter when restoring.
 */
@Composable
private fun passwordSupportingText(isRestore: Boolean) {
    Text(if (isRestore) "The password the backup was saved with" else "At least 12 characters")
}
