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
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.theme.Teal700
import kotlinx.coroutines.launch

// Idle-lock choices in minutes; 0 means never lock.
private val AUTO_LOCK_OPTIONS = listOf(5, 15, 30, 60, 0)

@Composable
fun SettingsScreen(
    container: AppContainer, session: Session,
    onBack: () -> Unit, onBackup: () -> Unit,
) {
    // Without a tenant there is nothing to show, so the screen renders nothing.
    val tenantId = session.tenantId ?: return
    val scope = rememberCoroutineScope()
    var tenant by remember { mutableStateOf<Tenant?>(null) }
    // Form fields survive configuration changes; they are seeded once from the
    // loaded tenant, not on every reload.
    var initialized by rememberSaveable { mutableStateOf(false) }
    var name by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }
    var gstin by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var success by remember { mutableStateOf(false) }

    var showChangePin by remember { mutableStateOf(false) }
    var currentPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    var showAutoLock by remember { mutableStateOf(false) }
    // Shows 15 until the stored timeout is emitted.
    val idleTimeoutMinutes by container.auth.idleTimeoutMinutes.collectAsStateWithLifecycle(initialValue = 15)

    LaunchedEffect(tenantId) {
        val fetched = container.saas.tenant(tenantId)
        tenant = fetched
        // Fields are seeded only on the first successful load. After a rotation, tenant is fetched
        // again but the saved edits are kept.
        if (fetched != null && !initialized) {
            name = fetched.name; phone = fetched.phone; email = fetched.email; address = fetched.address; gstin = fetched.gstin
            initialized = true
        }
    }
    val canEdit = session.role.isTenantAdmin()
    // Compares the raw field text with the last known tenant, so Save is enabled only after a real
    // edit. It stays false until the tenant has loaded.
    val dirty = tenant != null && (name != tenant!!.name || phone != tenant!!.phone
        || email != tenant!!.email || address != tenant!!.address || gstin != tenant!!.gstin)

    fun save() {
        // Captures the tenant before launching, so the update is based on the profile as loaded
        // when Save was tapped.
        val current = tenant ?: return
        scope.launch {
            // Clears the previous outcome so an old error or success does not linger through a new
            // attempt.
            busy = true; error = null; success = false
            // The local copy repeats the trimming, digit filtering and uppercasing so the screen
            // shows the saved form without refetching. For example, phone "+91 98765-43210" keeps
            // its digits "919876543210" and then the last ten, "9876543210".
            container.saas.updateTenantProfile(current, name, phone, email, address, gstin)
                .onSuccess { tenant = current.copy(name = name.trim(), phone = phone.filter { ch -> ch.isDigit() }.takeLast(10), email = email.trim(), address = address.trim(), gstin = gstin.trim().uppercase()); success = true }
                .onFailure { error = it.message ?: "Could not save profile" }
            // Runs after either outcome, so the controls are re-enabled on failure too.
            busy = false
        }
    }

    // The PIN fields are cleared only on success. On failure the dialog stays open with the
    // entered digits.
    fun changePin() = scope.launch {
        busy = true; error = null
        container.usersAdmin.changePin(session.userId, currentPin, newPin)
            .onSuccess { showChangePin = false; currentPin = ""; newPin = "" }
            .onFailure { error = it.message ?: "Could not change PIN" }
        busy = false
    }

    fun setAutoLock(minutes: Int) = scope.launch { container.auth.setIdleTimeoutMinutes(minutes) }

    DetailScaffold(title = "Settings", subtitle = "Workspace and account", onBack = onBack) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp)) {
            item { AccountSection(session = session) }
            item { ProfileSection(
                canEdit = canEdit, name = name, phone = phone, email = email, address = address, gstin = gstin,
                dirty = dirty,
                onNameChange = { name = it }, onPhoneChange = { phone = it }, onEmailChange = { email = it },
                onAddressChange = { address = it }, onGstinChange = { gstin = it }, onSave = { save() })
            }
            item { SecuritySection(onChangePin = { showChangePin = true }, onAutoLock = { showAutoLock = true },
                idleTimeoutMinutes = idleTimeoutMinutes) }
            // Backup is offered only to the owner, not to every tenant admin.
            if (session.role == UserRole.OWNER) item { BackupSection(onBackup = onBackup) }
            item { DangerSection(scope = scope, container = container) }
        }
    }

    // Dismissing clears both PINs so they do not reappear when the dialog opens again.
    if (showChangePin) AlertDialog(onDismissRequest = { showChangePin = false; currentPin = ""; newPin = "" },
        title = { PinDialogTitle() },
        text = { Column { OutlinedTextField(value = currentPin, onValueChange = { currentPin = it.filter { ch -> ch.isDigit() }.take(8) }, label = { CurrentPinLabel() }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth()); Spacer(Modifier.height(10.dp))
                // Input keeps digits only, up to 8. Confirm stays disabled until both PINs have at
                // least 4.
                OutlinedTextField(value = newPin, onValueChange = { newPin = it.filter { ch -> ch.isDigit() }.take(8) }, label = { NewPinLabel() }, supportingText = { Text("4 to 8 digits") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth()) } },
        confirmButton = { TextButton(onClick = { changePin() }, enabled = !busy && currentPin.length >= 4 && newPin.length >= 4) { ConfirmPinLabel() } },
        dismissButton = { TextButton(onClick = { showChangePin = false; currentPin = ""; newPin = "" }) { CancelLabel() } })

    if (showAutoLock) AlertDialog(onDismissRequest = { showAutoLock = false }, title = { AutoLockTitle() },
        text = { Column { Text("Lock the app when nobody has used it for a while, so the next person has to enter a PIN.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium); Spacer(Modifier.height(12.dp))
                // The check mark needs an exact match with the stored value, so a value outside
                // AUTO_LOCK_OPTIONS marks no row. Zero shows as "Never".
                AUTO_LOCK_OPTIONS.forEach { mins -> Row(Modifier.fillMaxWidth().clickable { setAutoLock(mins); showAutoLock = false }.padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) { Text(if (mins <= 0) "Never" else "$mins minutes", style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f)); if (mins == idleTimeoutMinutes) Icon(Icons.Outlined.Check, null, tint = Teal700) } } } },
        confirmButton = { TextButton(onClick = { showAutoLock = false }) { CancelLabel() } })

    // Save and PIN change both report failures through this dialog.
    if (error != null) AlertDialog(onDismissRequest = { error = null }, title = { Text("Error") }, text = { Text(error!!) }, confirmButton = { TextButton(onClick = { error = null }) { CancelLabel() } })
}
