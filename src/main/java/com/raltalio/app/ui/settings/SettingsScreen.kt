/*
 * Renders the workspace settings screen: a read-only account summary, an editable business
 * profile, security controls for PIN change and auto-lock, an owner-only backup entry and
 * sign-out. The tenant is loaded once per tenant id and used both to seed the saveable form fields
 * and as the baseline for detecting unsaved edits. Screen state is created here and passed as
 * MutableState holders to SettingsProfileFields and SecurityRows, so those pieces read and write
 * the same values as the dialogs below. Every store write runs in the screen's coroutine scope,
 * and failures surface through one shared error dialog.
 */
package com.raltalio.app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.session.SessionStore
import com.raltalio.app.core.util.PinCodec
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.FormSection
import com.raltalio.app.ui.theme.Teal700
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Idle-lock choices in minutes; 0 means never lock.
private val AUTO_LOCK_OPTIONS = listOf(5, 15, 30, 60, 0)

@Composable
fun SettingsScreen(
    container: AppContainer, session: Session,
    onBack: () -> Unit, onBackup: () -> Unit,
) {
    // Without a tenant id the composable returns before creating any state, so nothing is drawn.
    val tenantId = session.tenantId ?: return
    val scope = rememberCoroutineScope()
    // The state object is kept next to its delegated var so the holder itself can be handed to
    // other composables; this pattern repeats for every field passed onward.
    val tenantState = remember { mutableStateOf<Tenant?>(null) }; var tenant by tenantState
    // Form fields survive configuration changes; they are seeded once from the
    // loaded tenant, not on every reload.
    var initialized by rememberSaveable { mutableStateOf(false) }
    val nameState = rememberSaveable { mutableStateOf("") }; var name by nameState
    val phoneState = rememberSaveable { mutableStateOf("") }; var phone by phoneState
    val emailState = rememberSaveable { mutableStateOf("") }; var email by emailState
    val addressState = rememberSaveable { mutableStateOf("") }; var address by addressState
    val gstinState = rememberSaveable { mutableStateOf("") }; var gstin by gstinState
    // Busy, error and success use plain remember, so unlike the form fields they reset to false or
    // null after a configuration change.
    val busyState = remember { mutableStateOf(false) }; var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState
    val successState = remember { mutableStateOf(false) }

    val showChangePinState = remember { mutableStateOf(false) }; var showChangePin by showChangePinState
    // PIN entries are not saveable, so a recreation clears them while the change-PIN dialog flag
    // is also lost.
    var currentPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    val showAutoLockState = remember { mutableStateOf(false) }; var showAutoLock by showAutoLockState
    // Until the settings flow first emits, the screen shows the store's default timeout rather
    // than the persisted value.
    val idleTimeoutState = container.auth.idleTimeoutMinutes.collectAsStateWithLifecycle(initialValue = SessionStore.DEFAULT_IDLE_TIMEOUT_MINUTES)
    val idleTimeoutMinutes by idleTimeoutState

    // The effect reruns after recreation and refreshes the tenant, but the saved initialized flag
    // keeps it from overwriting fields the user already edited.
    LaunchedEffect(tenantId) {
        val fetched = container.saas.tenant(tenantId)
        tenant = fetched
        if (fetched != null && !initialized) {
            name = fetched.name; phone = fetched.phone; email = fetched.email; address = fetched.address; gstin = fetched.gstin
            initialized = true
        }
    }
    // Editing is gated by isTenantAdmin, while backup below needs exactly OWNER, so the two checks
    // can differ for the same user.
    val canEdit = session.role.isTenantAdmin
    // Dirty is false until a tenant is loaded; e.g. name "Acme" against a stored "Acme Ltd" makes
    // it true, and retyping "Acme Ltd" makes it false again.
    val dirty = tenant != null && (name != tenant!!.name || phone != tenant!!.phone
        || email != tenant!!.email || address != tenant!!.address || gstin != tenant!!.gstin)

    // Busy is cleared after either outcome; on success the dialog closes and both PINs are wiped,
    // on failure the dialog stays open and the error dialog shows the exception message or a
    // fallback.
    fun changePin() = scope.launch {
        busy = true; error = null
        container.auth.changePin(session.userId, currentPin, newPin)
            .onSuccess { showChangePin = false; currentPin = ""; newPin = "" }
            .onFailure { error = it.message ?: "Could not change PIN" }
        busy = false
    }

    // No local state changes here; the check mark moves only when the store's flow emits the new
    // value.
    fun setAutoLock(minutes: Int) = scope.launch { container.auth.setIdleTimeoutMinutes(minutes) }

    DetailScaffold(title = "Settings", subtitle = "Workspace and account", onBack = onBack) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp)) {
            item { AccountSection(session = session) }
            // The profile section receives the holders plus scope and container, so any save it
            // performs writes back into the same name, busy, error and tenant state this screen
            // reads.
            item { ProfileSection(SettingsProfileFields(
                name = nameState, canEdit = canEdit, phone = phoneState, email = emailState, address = addressState, gstin = gstinState,
                dirty = dirty, scope = scope, container = container,
                busy = busyState, tenant = tenantState, error = errorState, success = successState))
            }
            // The security rows get the dialog flags so tapping a row opens the matching dialog
            // below, and the timeout state so they can show the current value.
            item { SecuritySection { SecurityRows(showChangePinState, showAutoLockState, idleTimeoutState) } }
            if (session.role == UserRole.OWNER) item { BackupSection(onBackup = onBackup) }
            // The sign-out call runs in this screen's scope, so it is cancelled if the screen
            // leaves composition first.
            item { DangerSection(scope = scope, container = container) }
        }
    }

    // Dismissing and cancelling both clear the two PINs, so reopening the dialog always starts
    // empty.
    if (showChangePin) AlertDialog(onDismissRequest = { showChangePin = false; currentPin = ""; newPin = "" },
        title = { PinDialogTitle() },
        text = { Column { OutlinedTextField(value = currentPin, onValueChange = { currentPin = it.filter { ch -> ch.isDigit() }.take(PinCodec.MAX_PIN_LENGTH) }, label = { CurrentPinLabel() }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth()); Spacer(Modifier.height(10.dp))
                // Input keeps digits only, up to 8. Confirm stays disabled until both PINs have at
                // least 6.
                OutlinedTextField(value = newPin, onValueChange = { newPin = it.filter { ch -> ch.isDigit() }.take(PinCodec.MAX_PIN_LENGTH) }, label = { NewPinLabel() }, supportingText = { Text(PinCodec.POLICY_MESSAGE) }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth()) } },
        confirmButton = { TextButton(onClick = { changePin() }, enabled = !busy && currentPin.length >= PinCodec.MIN_PIN_LENGTH && newPin.length >= PinCodec.MIN_PIN_LENGTH) { ConfirmPinLabel() } },
        dismissButton = { TextButton(onClick = { showChangePin = false; currentPin = ""; newPin = "" }) { CancelLabel() } })

    // Picking a row saves and closes at once; the Cancel button only closes, leaving the stored
    // timeout unchanged.
    if (showAutoLock) AlertDialog(onDismissRequest = { showAutoLock = false }, title = { AutoLockTitle() },
        text = { Column { Text("Lock the app when nobody has used it for a while, so the next person has to enter a PIN.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium); Spacer(Modifier.height(12.dp))
                // Any value of zero or below reads "Never"; the check appears only on an exact
                // match, e.g. a stored 15 marks "15 minutes", and a stored value not in the list
                // marks no row.
                AUTO_LOCK_OPTIONS.forEach { mins -> Row(Modifier.fillMaxWidth().clickable { setAutoLock(mins); showAutoLock = false }.padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) { Text(if (mins <= 0) "Never" else "$mins minutes", style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f)); if (mins == idleTimeoutMinutes) Icon(Icons.Outlined.Check, null, tint = Teal700) } } } },
        confirmButton = { TextButton(onClick = { showAutoLock = false }) { CancelLabel() } })

    // One dialog serves every error on the screen, and closing it clears the message so the next
    // failure can show again.
    if (error != null) AlertDialog(onDismissRequest = { error = null }, title = { Text("Error") }, text = { Text(error!!) }, confirmButton = { TextButton(onClick = { error = null }) { CancelLabel() } })
}

/**
 * Read-only summary built entirely from the session, with no store access; the second line joins
 * role label, tenant name and tenant code.
 */
@Composable
private fun AccountSection(session: Session) {
    FormSection("Account") {
        AppCard {
            Text(session.userName, style = MaterialTheme.typography.titleSmall)
            Text("${session.role.label} · ${session.tenantName} (${session.tenantCode})", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(session.phone, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * The section only frames the card; the fields object draws its own content.
 */
@Composable
private fun ProfileSection(fields: SettingsProfileFields) {
    FormSection("Business profile") { AppCard { fields.Content() } }
}

/**
 * Uses tighter padding than the other cards so the row content passed in sets its own spacing.
 */
@Composable
private fun SecuritySection(content: @Composable () -> Unit) {
    FormSection("Security") { AppCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)) { content() } }
}

/**
 * The button only invokes the callback; backup work happens wherever the caller routes it.
 */
@Composable
private fun BackupSection(onBackup: () -> Unit) {
    FormSection("Backup") {
        AppCard {
            Text("Save the whole workspace to a password-protected file. It can be restored on a new device during first-run setup.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(10.dp))
            OutlinedButton(onClick = onBackup, modifier = Modifier.fillMaxWidth()) { Text("Back up workspace") }
        }
    }
}

/**
 * Despite the name, the only action offered is sign-out, shown in the error colour.
 */
@Composable
private fun DangerSection(scope: CoroutineScope, container: AppContainer) {
    FormSection("Session") {
        OutlinedButton(onClick = { scope.launch { container.signOut() } }, modifier = Modifier.fillMaxWidth()) {
            Text("Sign out", color = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * Fixed dialog labels; CancelLabel is shared by all three dialogs, including the error dialog's
 * only button.
 */
@Composable private fun PinDialogTitle() = Text("Change PIN")
@Composable private fun CurrentPinLabel() = Text("Current PIN")
@Composable private fun NewPinLabel() = Text("New PIN")
@Composable private fun ConfirmPinLabel() = Text("Update PIN")
@Composable private fun CancelLabel() = Text("Cancel")
@Composable private fun AutoLockTitle() = Text("Auto-lock")
