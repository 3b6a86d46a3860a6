/*
 * Collects a new distributor workspace's identity, owner contact, plan, owner PIN and
 * catalog-seeding choice, then submits them as one NewTenantInput through container.saas. The
 * firstWorkspace flag changes the titles and button label, hides the plan picker, turns catalog
 * seeding off by default and sends the input to createFirstWorkspace instead of createTenant.
 * Submitting runs in a coroutine that sets busy while the call is in flight. The returned Result
 * fills either success with the new tenant id or error with a message, and each one opens its own
 * dialog. onCreated is called only when the user confirms the success dialog.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.repo.NewTenantInput
import com.raltalio.app.core.util.PinCodec
import com.raltalio.app.ui.components.DetailScaffold

import kotlinx.coroutines.launch

@Composable
fun PlatformNewTenantScreen(
    container: AppContainer,
    onBack: (() -> Unit)? = null,
    onCreated: (tenantId: String) -> Unit,
    firstWorkspace: Boolean = false,
    onRestore: (() -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    // remember keeps the same flow across recompositions so collection is not restarted; until the
    // first emission the plan list is empty.
    val plans by remember { container.saas.observePlans() }.collectAsStateWithLifecycle(emptyList())
    var name by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var ownerName by rememberSaveable { mutableStateOf("") }
    var ownerPhone by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }
    var gstin by rememberSaveable { mutableStateOf("") }
    // Kept as a String so rememberSaveable can store it; it is parsed back into PlanCode both at
    // submit time and in the success dialog.
    var planCode by rememberSaveable { mutableStateOf("GROWTH") }
    // Plain remember keeps the PIN out of saved instance state. After the activity is recreated it
    // comes back empty, and the submit bar stays disabled until a valid PIN is entered again.
    var ownerPin by remember { mutableStateOf("") }
    // Seeding defaults to on for extra tenants and off for a first workspace; the options section
    // lets the user flip it.
    var seedCatalog by rememberSaveable { mutableStateOf(!firstWorkspace) }
    // busy and error use plain remember, so they reset on recreation, while success is saveable so
    // the success dialog survives it.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var success by rememberSaveable { mutableStateOf<String?>(null) }

    val screenTitle = if (firstWorkspace) "Set up Raltalio" else "New workspace"
    val screenSubtitle = if (firstWorkspace) {
        "Create your distributor workspace"
    } else {
        "Onboard a distributor tenant"
    }

    // Nothing here blocks a second call; repeat submits are prevented only because the submit bar
    // is disabled while busy is true.
    fun submit() {
        scope.launch {
            busy = true
            error = null
            // A stored string that matches no PlanCode falls back to GROWTH, e.g. "XYZ" submits as
            // GROWTH.
            val plan = runCatching { PlanCode.valueOf(planCode) }.getOrDefault(PlanCode.GROWTH)
            val input = NewTenantInput(
                name = name,
                code = code,
                ownerName = ownerName,
                phone = ownerPhone,
                email = email,
                address = address,
                gstin = gstin,
                planCode = plan,
                pin = ownerPin,
                seedCatalog = seedCatalog,
            )
            val result = if (firstWorkspace) {
                container.saas.createFirstWorkspace(input)
            } else {
                container.saas.createTenant(input)
            }
            result
                .onSuccess {
                    ownerPin = ""
                    success = it.id
                }
                .onFailure { error = it.message ?: "Could not create workspace" }
            // Runs after either outcome, so the form becomes usable again after a failure.
            busy = false
        }
    }

    DetailScaffold(
        title = screenTitle,
        subtitle = screenSubtitle,
        onBack = onBack,
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
                // Only name, owner phone and a PIN accepted by PinCodec are required; code, email,
                // address, GSTIN and owner name may be blank.
                NewTenantSubmitBar(
                    enabled = !busy && name.isNotBlank() && ownerPhone.isNotBlank() &&
                        PinCodec.isValidPin(ownerPin),
                    busy = busy,
                    ctaLabel = if (firstWorkspace) "Create workspace" else "Create tenant workspace",
                    onSubmit = { submit() },
                )
            }
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            // The restore banner appears only when the caller passes a restore callback.
            onRestore?.let { restore ->
                item { FirstWorkspaceRestoreBanner(onRestore = restore) }
            }

            item {
                TenantIdentitySection(
                    name = name,
                    onNameChange = { name = it },
                    code = code,
                    onCodeChange = { code = it },
                    email = email,
                    onEmailChange = { email = it },
                    address = address,
                    onAddressChange = { address = it },
                    gstin = gstin,
                    onGstinChange = { gstin = it },
                    ownerName = ownerName,
                    onOwnerNameChange = { ownerName = it },
                    ownerPhone = ownerPhone,
                    onOwnerPhoneChange = { ownerPhone = it },
                )
            }
            // With the picker hidden, a first workspace keeps the initial "GROWTH" plan code.
            if (!firstWorkspace) {
                item {
                    PlanPickerSection(
                        plans = plans,
                        selectedPlanCode = planCode,
                        onPlanSelected = { planCode = it },
                    )
                }
            }
            item {
                WorkspaceOptionsSection(
                    firstWorkspace = firstWorkspace,
                    ownerPin = ownerPin,
                    onOwnerPinChange = { value -> if (value.length <= PinCodec.MAX_PIN_LENGTH && value.all { it.isDigit() }) ownerPin = value },
                    seedCatalog = seedCatalog,
                    onSeedCatalogChange = { seedCatalog = it },
                )
            }
            item {
                NewTenantFooter(firstWorkspace = firstWorkspace)
            }
        }
    }

    if (error != null) {
        AlertDialog(
            onDismissRequest = { error = null },
            confirmButton = { TextButton(onClick = { error = null }) { ErrorDismissLabel() } },
            title = { ErrorDialogTitle() },
            text = { Text(error!!) },
        )
    }

    if (success != null) {
        // An unknown code shows the raw string as the plan label instead of failing.
        val planLabel = runCatching { PlanCode.valueOf(planCode).label }.getOrDefault(planCode)
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                TextButton(
                    onClick = {
                        val tenantId = success
                        success = null
                        if (tenantId != null) {
                            onCreated(tenantId)
                        }
                    },
                ) {
                    ConfirmButtonLabel(firstWorkspace = firstWorkspace)
                }
            },
            title = { SuccessDialogTitle() },
            text = {
                Text(
                    if (firstWorkspace) {
                        "$name is ready. Sign in with $ownerPhone and the PIN you just set."
                    } else {
                        "$name is ready on the $planLabel plan. Owner sign-in uses $ownerPhone and the PIN you just set."
                    },
                )
            },
        )
    }
}
