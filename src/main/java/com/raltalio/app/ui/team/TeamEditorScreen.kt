/*
 * Builds the team-member form, used both to add a member (userId is null) and to edit one picked
 * from the tenant's team list. The team flow is collected as state, and the matching member, once
 * found, seeds the saveable form fields a single time. Save runs the repository calls in a
 * coroutine. In edit mode it calls updateUser and then, only if the Active switch changed,
 * setActive. The PIN reset dialog and the error dialog are drawn after the scaffold. They share
 * the busy and error state with save, so a failure from either path shows in the same dialog.
 */
package com.raltalio.app.ui.team

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.repo.NewUserInput
import com.raltalio.app.core.util.PinCodec
import com.raltalio.app.core.util.Validators
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.Field
import com.raltalio.app.ui.components.FormSection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The list order sets the order of the role chips. A stored role outside this list still shows its
 * label above the chips, but no chip is selected for it.
 */
private val assignableRoles = listOf(
    UserRole.SALES, UserRole.ACCOUNTANT, UserRole.WAREHOUSE, UserRole.ADMIN, UserRole.OWNER,
)

/**
 * Add a new team member, or edit an existing one (userId != null).
 * Edit mode also allows status changes and a PIN reset.
 */
@Composable
fun TeamEditorScreen(
    container: AppContainer,
    session: Session,
    userId: String?,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    // With no tenant in the session, nothing is composed at all, not even the scaffold.
    val tenantId = session.tenantId ?: return
    val scope = rememberCoroutineScope()
    // The flow is keyed on tenantId, so it is rebuilt only when the tenant changes. Collection
    // starts from an empty list, so existing is null until the first emission arrives.
    val team by remember(tenantId) { container.users.observeTeam(tenantId) }
        .collectAsStateWithLifecycle(emptyList())
    // This is null in add mode. In edit mode it is also null while the team has not emitted yet,
    // or when no member has this id.
    val existing = userId?.let { id -> team.firstOrNull { it.id == id } }

    // Add mode starts with loaded set to true, so seeding never runs there. Keying on userId
    // resets the flag when a different member is opened. Because the value is saveable, the user's
    // edits are not overwritten after the activity is recreated.
    var loaded by rememberSaveable(userId) { mutableStateOf(userId == null) }
    var name by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    // The role is kept as the enum name because a plain String is saveable. It is mapped back to
    // the enum through selectedRole.
    var role by rememberSaveable { mutableStateOf(UserRole.SALES.name) }
    var pin by rememberSaveable { mutableStateOf("") }
    var isActive by rememberSaveable { mutableStateOf(true) }
    // These four use remember, not rememberSaveable, so an in-flight flag, an error, or an open
    // reset dialog is lost when the activity is recreated.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var showPinReset by remember { mutableStateOf(false) }
    var newPin by remember { mutableStateOf("") }

    // Seed the form once when editing an existing member.
    LaunchedEffect(userId, existing) {
        // Later team emissions relaunch this effect with a new existing, but loaded being true
        // keeps the fields the user is editing.
        if (!loaded && existing != null) {
            name = existing.name
            phone = existing.phone
            email = existing.email
            role = existing.role.name
            isActive = existing.active
            loaded = true
        }
    }

    // Any string that is not a UserRole name falls back to SALES instead of throwing.
    val selectedRole = runCatching { UserRole.valueOf(role) }.getOrDefault(UserRole.SALES)

    // Until the member is found, an empty scaffold with only the back action is shown. The return
    // also skips the dialogs below.
    if (userId != null && existing == null) {
        DetailScaffold(title = "Edit member", onBack = onBack) {}
        return
    }

    // This is a local function, so the bottom button can pass it as ::save. It reads the field
    // values current at the moment of the click.
    fun save() {
        // On the main thread, where onSaved navigates, whichever thread the repository resumes on.
        scope.launch(Dispatchers.Main) {
            // Setting busy disables the save button and the reset confirm button, and clearing
            // error hides any earlier failure.
            busy = true; error = null
            if (existing == null) {
                val input = NewUserInput(
                    name = name, phone = phone, email = email,
                    role = selectedRole, pin = pin,
                )
                // onSaved is called only when the add succeeds. A failed result leaves the form
                // filled in and sets error.
                container.users.addUser(tenantId, input)
                    .onSuccess { onSaved() }
                    .onFailure { error = it.message ?: "Could not add member" }
            } else {
                // The profile is written first, and the status write happens only after it
                // succeeds. If it fails, setActive is never called.
                container.users.updateUser(existing, name, phone, email, selectedRole)
                    .onFailure { error = it.message ?: "Could not save member" }
                    .onSuccess {
                        // For example, a member loaded as active with the switch left on calls
                        // onSaved straight away. Turning the switch off adds a setActive(...,
                        // false) call before onSaved.
                        if (isActive == existing.active) {
                            onSaved()
                        } else {
                            // The status write is given the member as just saved (name, email and
                            // role). This keeps it from carrying the values it had before this save.
                            container.users.setActive(existing.copy(name = Validators.cleanName(name), email = email.trim(), role = selectedRole), isActive)
                                .onSuccess { onSaved() }
                                .onFailure { error = it.message ?: "Could not update status" }
                        }
                    }
            }
            // This runs after every write in this coroutine has finished, whether it succeeded or
            // failed.
            busy = false
        }
    }

    val title = if (userId == null) "Add member" else "Edit member"
    // The edit subtitle shows the name from the stored member, not the name being typed.
    val subtitle = if (userId == null) "Invite a team member" else existing?.name

    DetailScaffold(
        title = title,
        onBack = onBack,
        subtitle = subtitle,
        bottomBar = {
            Surface(tonalElevation = 3.dp, modifier = Modifier.fillMaxWidth()) {
                // Only busy and a non-blank name gate the button. Phone, email and PIN are not
                // checked here, so any rule on them is left to the repository result.
                Button(
                    onClick = ::save,
                    enabled = !busy && name.isNotBlank(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 12.dp)
                        .height(54.dp),
                    shape = RoundedCornerShape(14.dp),
                ) { Text(if (busy) "Saving…" else if (userId == null) "Add member" else "Save changes") }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item {
                FormSection(title = "Details") {
                    Field("Full name", name, { name = it })
                    Spacer(Modifier.height(10.dp))
                    // The phone is locked in edit mode and its sign-in hint is shown only when
                    // adding, since it serves as the login.
                    Field("Phone (login)", phone, { phone = it }, number = true, enabled = userId == null)
                    if (userId == null) {
                        Text(
                            "This phone number is used to sign in.",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Field("Email (optional)", email, { email = it })
                }
                if (userId == null) {
                    FormSection(title = "Sign-in PIN") {
                        // Non-digits are dropped and the length is capped as the user types, so
                        // pasting "12-34" leaves "1234". No minimum length is enforced on this
                        // field.
                        Field(
                            "PIN (6–8 digits)", pin, { pin = it.filter(Char::isDigit).take(PinCodec.MAX_PIN_LENGTH) },
                            password = true, number = true,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "They use this PIN to sign in for the first time. They can change it later.",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }

            item {
                FormSection(title = "Role") {
                    // This shows the label of the role currently chosen, which may differ from
                    // every chip when the fallback applies.
                    Text(selectedRole.label, style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A chip click only stores the role name. The next recomposition derives
                        // selectedRole and moves the selection.
                        assignableRoles.forEach { r ->
                            FilterChip(
                                selected = selectedRole == r,
                                onClick = { role = r.name },
                                label = { Text(r.label) },
                            )
                        }
                    }
                    // This only shows a warning. Choosing OWNER does not disable the save button.
                    if (selectedRole == UserRole.OWNER) {
                        Text(
                            "Only the platform owner can assign Owner.",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }

            // The Status section and the PIN reset are shown only when editing.
            if (userId != null) {
                item {
                    FormSection(title = "Status") {
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Active", style = MaterialTheme.typography.bodyMedium)
                                Text(
                                    "Inactive members can't sign in.",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // The switch changes only local state. It is written through setActive
                            // on the next save.
                            Switch(checked = isActive, onCheckedChange = { isActive = it })
                        }
                        Spacer(Modifier.height(10.dp))
                        // This opens the reset dialog without clearing newPin, so any digits
                        // entered earlier are still in the field.
                        OutlinedButton(
                            onClick = { showPinReset = true },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                        ) { Text("Reset PIN") }
                    }
                }
            }
            item { Spacer(Modifier.height(28.dp)) }
        }
    }

    // Both flags are checked, because the dialog needs the stored member for its text and for the
    // resetPin call.
    if (showPinReset && existing != null) {
        AlertDialog(
            onDismissRequest = { showPinReset = false },
            title = { Text("Reset PIN") },
            text = {
                Column {
                    Text(
                        "Set a new 6–8 digit PIN for ${existing.name}.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        value = newPin,
                        onValueChange = { newPin = it.filter(Char::isDigit).take(PinCodec.MAX_PIN_LENGTH) },
                        label = { Text("New PIN") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.NumberPassword,
                        ),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    enabled = newPin.length >= PinCodec.MIN_PIN_LENGTH && !busy,
                    onClick = {
                        scope.launch {
                            // The confirm button needs at least 6 digits, so with the cap a PIN is
                            // 6–8 digits. It shares busy with save, so a reset and a save cannot
                            // run together.
                            busy = true
                            // The dialog closes only on success. On failure it stays open and the
                            // error dialog is drawn over it.
                            container.users.resetPin(existing, newPin)
                                .onSuccess { showPinReset = false }
                                .onFailure { error = it.message ?: "Could not reset PIN" }
                            busy = false
                        }
                    },
                ) { Text("Reset") }
            },
            dismissButton = { TextButton(onClick = { showPinReset = false }) { Text("Cancel") } },
        )
    }

    // This single dialog shows failures from add, update, status change and PIN reset alike.
    // Dismissing it only clears the message.
    if (error != null) {
        AlertDialog(
            onDismissRequest = { error = null },
            title = { Text("Error") },
            text = { Text(error!!) },
            confirmButton = { TextButton(onClick = { error = null }) { Text("OK") } },
        )
    }
}
