/*
 * Renders a stateless form section for the trader PIN and the catalog seeding option, with all
 * values owned by the caller. Each edit is reported through a callback, and the caller must feed
 * the new value back in for the field or switch to change. The PIN field cleans its input before
 * reporting it. The seed switch appears only when firstWorkspace is false.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.util.PinCodec

/** Trader PIN + optional catalog seed. */
@Composable
internal fun WorkspaceOptionsSection(
  firstWorkspace: Boolean,
  ownerPin: String,
  onOwnerPinChange: (String) -> Unit,
  seedCatalog: Boolean,
  onSeedCatalogChange: (Boolean) -> Unit,
) {
    androidx.compose.foundation.layout.Column(
      modifier = Modifier,
      verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
      horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
      OutlinedTextField(
        value = ownerPin,
        onValueChange = { next ->
          val digits = next.filter { it.isDigit() }
          onOwnerPinChange(digits.take(PinCodec.MAX_PIN_LENGTH))
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Trader PIN (6-8 digits)") },
        supportingText = { Text("123456") },
        visualTransformation = androidx.compose.ui.text.input.PasswordVisualTransformation(),
        keyboardOptions =
          androidx.compose.foundation.text.KeyboardOptions(
            keyboardType = androidx.compose.ui.text.input.KeyboardType.NumberPassword,
          ),
        singleLine = true,
        shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
      )
      // When firstWorkspace is true the switch is not rendered, and seedCatalog stays at whatever
      // value the caller holds.
      if (!firstWorkspace) {
        Spacer(Modifier.height(10.dp))
        Row(
          modifier = Modifier,
          horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
          verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
          // The weight lets the text column take the row width left over after the Switch, which
          // places the Switch at the trailing end.
          Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.Start,
          ) {
            Text(text = "Seed starter catalog", style = MaterialTheme.typography.bodyMedium)
            Text(
              text = "Adds 5 sample products, stock and 2 parties.",
              style = MaterialTheme.typography.labelSmall,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
          }
          // The callback is forwarded unchanged, so the new checked state goes straight to the
          // caller.
          Switch(
            checked = seedCatalog,
            onCheckedChange = onSeedCatalogChange,
          )
        }
      }
    }
}
