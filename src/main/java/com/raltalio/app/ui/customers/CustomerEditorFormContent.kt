/*
 * Renders the credit-limit, opening-balance and active-status inputs of a customer editor, writing
 * each edit straight into MutableState holders the caller owns. Whether customerId is null picks
 * the mode: null means a new customer with an editable opening balance, while an id locks that
 * field, adds a note about it and shows the active switch. Values stay as raw strings here, with
 * no parsing or validation.
 */
package com.raltalio.app.ui.customers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The caller creates and later reads these three states; this composable only reads and assigns
 * their values.
 */
@Composable
internal fun CustomerEditorFormContent(
    customerId: String?,
    openingBalance: MutableState<String>,
    creditLimit: MutableState<String>,
    active: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Credit limit is editable in both modes; the "0 = no cap" meaning comes only from the
        // label, since the text is stored unparsed.
        OutlinedTextField(
            value = creditLimit.value,
            onValueChange = { creditLimit.value = it },
            label = { Text("Credit limit (0 = no cap)") },
            prefix = { Text("৳") },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // The null check in onValueChange repeats the enabled rule, so the stored balance for an
        // existing customer cannot change even if input reaches the field.
        OutlinedTextField(
            value = openingBalance.value,
            onValueChange = { if (customerId == null) openingBalance.value = it },
            label = { Text("Opening balance") },
            prefix = { Text("৳") },
            modifier = Modifier.fillMaxWidth(),
            enabled = customerId == null,
            supportingText = if (customerId == null) {
                { Text("Type positive if they owe you; negative if you owe them.") }
            } else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // Shown only with a customer id, to explain why the balance field above is disabled.
        if (customerId != null) {
            Text(
                "Opening balance is locked after creation. Adjust dues with a ledger entry or credit note.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // New customers never see this switch, so they keep whatever initial value the caller put
        // in active.
        if (customerId != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the text column the remaining row width, which pushes the switch
                // to the end.
                Column(Modifier.weight(1f)) {
                    Text("Active party", style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "Inactive parties can't be selected on new orders.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Switch(checked = active.value, onCheckedChange = { active.value = it })
            }
        }
    }
}
