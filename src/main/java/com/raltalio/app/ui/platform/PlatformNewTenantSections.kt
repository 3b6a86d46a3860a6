/*
 * Supplies the pieces of the new-workspace form: identity fields, plan chips, footer text, submit
 * bar, restore banner and dialog labels. Every value and selection is passed in with its change
 * callback, so the caller holds all form state. These composables only display that state and
 * report edits. The firstWorkspace flag switches the wording between first-run setup, where the
 * user becomes the owner, and adding a workspace, which starts on a trial.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.Plan
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DistInput
import com.raltalio.app.ui.components.PrimaryAction
import com.raltalio.app.ui.components.SectionLabel

/** The workspace's business details and its owner. */
@Composable
internal fun TenantIdentitySection(
    name: String,
    onNameChange: (String) -> Unit,
    code: String,
    onCodeChange: (String) -> Unit,
    email: String,
    onEmailChange: (String) -> Unit,
    address: String,
    onAddressChange: (String) -> Unit,
    gstin: String,
    onGstinChange: (String) -> Unit,
    ownerName: String,
    onOwnerNameChange: (String) -> Unit,
    ownerPhone: String,
    onOwnerPhoneChange: (String) -> Unit,
) {
    // Each DistInput gets its value and callback unchanged; nothing here trims or checks input, so
    // any validation belongs to the caller.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionLabel("Business")
        DistInput(name, onNameChange, "Business name", leading = Icons.Outlined.Storefront)
        // The 2–8 rule appears only as supporting text. The raw input goes straight to
        // onCodeChange.
        DistInput(code, onCodeChange, "Workspace code", leading = Icons.Outlined.Tag, supporting = "2–8 letters or digits")
        // The field labelled BIN reads and writes the gstin value. It is marked optional and asks
        // for a number keyboard.
        DistInput(gstin, onGstinChange, "BIN", leading = Icons.Outlined.Badge, optional = true, keyboard = KeyboardType.Number)
        DistInput(email, onEmailChange, "Email", leading = Icons.Outlined.Email, optional = true, keyboard = KeyboardType.Email)
        DistInput(address, onAddressChange, "Address", leading = Icons.Outlined.Place, optional = true)
        SectionLabel("Owner")
        DistInput(ownerName, onOwnerNameChange, "Owner name", leading = Icons.Outlined.Person)
        // The owner's mobile is what the owner signs in with, as the footer text states, so it
        // gets a phone keyboard.
        DistInput(ownerPhone, onOwnerPhoneChange, "Owner mobile", leading = Icons.Outlined.Phone, keyboard = KeyboardType.Phone)
        Spacer(Modifier.height(4.dp))
    }
}

/** One chip per plan; the picked plan's price and limits show under the chips. */
@Composable
internal fun PlanPickerSection(plans: List<Plan>, selectedPlanCode: String, onPlanSelected: (String) -> Unit) {
    Column {
        SectionLabel("Plan")
        // A chip is selected only when its plan code equals selectedPlanCode. A tap reports the
        // code, and the caller must update selectedPlanCode for the highlight to move.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            plans.forEach { plan ->
                FilterChip(
                    selected = plan.code == selectedPlanCode,
                    onClick = { onPlanSelected(plan.code) },
                    label = { Text(plan.name) },
                )
            }
        }
        // When no plan matches selectedPlanCode, for example before plans load, the summary line
        // is left out rather than showing stale limits.
        plans.firstOrNull { it.code == selectedPlanCode }?.let { plan ->
            Text(
                "${formatPaise(plan.priceMonthlyPaise)}/month · ${plan.maxUsers} users · " +
                    "${plan.maxProducts} products · ${plan.maxWarehouses} warehouses",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(8.dp))
    }
}

@Composable
internal fun NewTenantFooter(firstWorkspace: Boolean) {
    // The first-workspace text describes signing in yourself. Otherwise the text names the 14-day
    // trial and the owner's credentials entered above.
    Text(
        if (firstWorkspace) {
            "You become the workspace owner and sign in with your mobile number and PIN."
        } else {
            "The workspace starts on a 14-day trial. Its owner signs in with the mobile number and PIN above."
        },
        modifier = Modifier.padding(top = 16.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * enabled and busy pass straight to PrimaryAction, so the caller alone decides when submitting is
 * allowed.
 */
@Composable
internal fun NewTenantSubmitBar(enabled: Boolean, busy: Boolean, ctaLabel: String, onSubmit: () -> Unit) {
    Box(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
        PrimaryAction(label = ctaLabel, onClick = onSubmit, busy = busy, enabled = enabled)
    }
}

/** Offered on first-run setup: bring a saved workspace back instead of starting a new one. */
@Composable
internal fun FirstWorkspaceRestoreBanner(onRestore: () -> Unit) {
    // Tapping Restore backup only calls onRestore; the restore itself happens elsewhere.
    AppCard(modifier = Modifier.padding(bottom = 12.dp)) {
        Text("Moving from another phone?", style = MaterialTheme.typography.titleSmall)
        Text(
            "Restore a workspace backup instead of starting a new workspace.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        TextButton(onClick = onRestore) { Text("Restore backup") }
    }
}

/**
 * These small label composables give the caller's result dialogs fixed text for the title and
 * buttons.
 */
@Composable
internal fun ErrorDialogTitle() = Text("Could not create workspace")

@Composable
internal fun ErrorDismissLabel() = Text("OK")

@Composable
internal fun SuccessDialogTitle() = Text("Workspace created")

/**
 * The confirm label matches the footer: after a first workspace the user goes to sign in,
 * otherwise the new workspace opens.
 */
@Composable
internal fun ConfirmButtonLabel(firstWorkspace: Boolean) = Text(if (firstWorkspace) "Go to sign in" else "Open workspace")
