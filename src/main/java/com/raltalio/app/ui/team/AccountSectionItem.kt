/*
 * Draws the account section of a team editor list item: a header, then a card holding an
 * active-member switch and a reset PIN button. Both controls write straight into MutableState
 * objects the caller owns, so the caller reads the results from that state.
 */
package com.raltalio.app.ui.team

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

// "Account" list item of the team editor: active toggle and PIN reset action.
@Composable
internal fun LazyItemScope.AccountSectionItem(
    active: MutableState<Boolean>,
    showPinReset: MutableState<Boolean>,
) {
    SectionHeader("Account")
    AppCard(contentPadding = PaddingValues(14.dp)) {
        Column {
            // Active toggle
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the label column all the width the switch leaves over, which
                // pushes the switch to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text("Active member", style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "Inactive members can't sign in.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The handler is remembered per active state object, so recompositions reuse one
                // lambda until a different state is passed.
                Switch(
                    checked = active.value,
                    onCheckedChange = remember(active) { { active.value = it } },
                )
            }
            Spacer(Modifier.height(8.dp))
            // The button only ever sets the flag to true; nothing here sets it back to false.
            TextButton(onClick = remember { { showPinReset.value = true } }) {
                Text("Reset PIN")
            }
        }
    }
}
