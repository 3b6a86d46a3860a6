/*
 * Draws an editable business-profile form whose values live in MutableState holders owned by the
 * caller, and saves them through the container's saas service. Content shows one text field per
 * profile value, bound to its state holder; when editing is allowed it also shows a save button
 * that calls the top-level saveProfile. saveProfile runs in the caller's scope and sets busy,
 * error and success around the update call. On success it writes a cleaned copy of the tenant back
 * into tenant and into every field state. dirty and canEdit are plain Booleans fixed at
 * construction, so the button and fields change only when the caller builds a new instance.
 */
package com.raltalio.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.core.util.Validators
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every MutableState passed in is read and written here, so the caller sees edits, busy flags and
 * save results without callbacks; dirty is a snapshot the caller must recompute.
 */
internal class SettingsProfileFields(
    private val name: MutableState<String>,
    private val canEdit: Boolean,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val address: MutableState<String>,
    private val gstin: MutableState<String>,
    private val dirty: Boolean,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val busy: MutableState<Boolean>,
    private val tenant: MutableState<Tenant?>,
    private val error: MutableState<String?>,
    private val success: MutableState<Boolean>,
) {
    @Composable
    internal fun Content() {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Name is stored exactly as typed; trimming and cleaning happen only when a save succeeds.
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = canEdit,
            label = { Text("Business name") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // Phone keeps digits only and at most 11 of them, e.g. "+91 98765-43210" has 12 digits and
        // becomes "91987654321".
        OutlinedTextField(
            value = phone.value,
            onValueChange = { phone.value = it.filter { c -> c.isDigit() }.take(11) },
            modifier = Modifier.fillMaxWidth(),
            enabled = canEdit,
            label = { Text("Phone") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            shape = RoundedCornerShape(12.dp),
        )
        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = canEdit,
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            shape = RoundedCornerShape(12.dp),
        )
        OutlinedTextField(
            value = address.value,
            onValueChange = { address.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = canEdit,
            label = { Text("Address") },
            minLines = 2,
            shape = RoundedCornerShape(12.dp),
        )
        // GSTIN keeps digits only and at most 13 of them, e.g. "ab12-34" becomes "1234".
        OutlinedTextField(
            value = gstin.value,
            onValueChange = { gstin.value = it.filter { c -> c.isDigit() }.take(13) },
            modifier = Modifier.fillMaxWidth(),
            enabled = canEdit,
            label = { Text("GSTIN (optional)") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // Without edit rights no button is shown at all, and the fields above are disabled. While
        // a save is running the button is disabled, so a second tap cannot start an overlapping
        // save.
        if (canEdit) {
            Button(
                onClick = { saveProfile(scope, tenant, container, busy, error, success, name, phone, email, address, gstin) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp),
                enabled = dirty && !busy.value,
                shape = RoundedCornerShape(12.dp),
            ) {
                // The spinner replaces the label for as long as busy is true, which keeps the
                // button's size unchanged.
                if (busy.value) {
                    CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp), color = MaterialTheme.colorScheme.onPrimary)
                } else {
                    Text("Save business profile", fontWeight = FontWeight.SemiBold)
                }
            }
        }

        // The confirmation stays visible until the next save clears success at its start.
        if (success.value) {
            Text("Business profile updated.", color = Green700, style = MaterialTheme.typography.labelSmall)
        }
    }

    }
}

/**
 * Takes every state holder explicitly, so it has no link to a class instance and depends only on
 * what the caller passes in.
 */
private fun saveProfile(
    scope: CoroutineScope,
    tenant: MutableState<Tenant?>,
    container: AppContainer,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    success: MutableState<Boolean>,
    name: MutableState<String>,
    phone: MutableState<String>,
    email: MutableState<String>,
    address: MutableState<String>,
    gstin: MutableState<String>,
) {
    // With no tenant loaded it returns before launching, leaving busy, error and success as they
    // were.
    val current = tenant.value ?: return
    scope.launch {
        // Clearing error and success first stops a result from the previous save showing during
        // this one.
        busy.value = true; error.value = null; success.value = false
        // The local copy repeats the repository's clean-up (Validators, trimming, uppercasing)
        // so the screen shows the saved form without refetching; the fields take it too, so the
        // form is no longer dirty.
        container.saas.updateTenantProfile(current, name.value, phone.value, email.value, address.value, gstin.value)
            .onSuccess {
                val saved = current.copy(name = Validators.cleanName(name.value), phone = Validators.normalizedPhone(phone.value), email = email.value.trim(), address = address.value.trim(), gstin = gstin.value.trim().uppercase())
                tenant.value = saved; success.value = true
                name.value = saved.name; phone.value = saved.phone; email.value = saved.email; address.value = saved.address; gstin.value = saved.gstin
            }
            .onFailure { error.value = it.message ?: "Could not save profile" }
        // Runs after either outcome branch, so the button is enabled again whether the save failed
        // or succeeded.
        busy.value = false
    }
}
