/*
 * Draws two tappable rows in a settings screen, one for changing the PIN and one for auto-lock,
 * separated by a divider. Tapping a row only sets a Boolean flag held by the caller to true; the
 * caller reads those flags to decide what to show next and is also responsible for setting them
 * back. The auto-lock row also reads the caller's idle timeout value and shows it as its trailing
 * label.
 */
package com.raltalio.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.theme.Amber100
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700

/**
 * Takes State objects rather than plain values, so a change to the timeout or the flags recomposes
 * only the parts that read them.
 */
@Composable
internal fun SecurityRows(
    showChangePin: MutableState<Boolean>,
    showAutoLock: MutableState<Boolean>,
    idleTimeoutMinutes: State<Int>
) {
    Column {
        // The clickable modifier comes before padding, so the tap target and ripple cover the
        // vertical padding as well as the content.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { showChangePin.value = true }.padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).background(Teal100),
                contentAlignment = Alignment.Center
            ) {
                // The null content description makes screen readers skip the icon, because the
                // row's text already says what it does.
                Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(18.dp), tint = Teal700)
            }
            Spacer(modifier = Modifier.width(width = 11.dp))
            // With weight 1f this column takes all the width left in the row, which pushes the
            // trailing label to the far end.
            Column(modifier = Modifier.weight(weight = 1f)) {
                Text("Change PIN", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                Text(
                    "Update the PIN used to sign in",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Text("Change", color = Teal700, style = MaterialTheme.typography.labelLarge)
        }
        DividerLine()
        // Built the same way as the PIN row, but tapping it sets showAutoLock instead.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { showAutoLock.value = true }.padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).background(Amber100),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.Timer, contentDescription = null, modifier = Modifier.size(18.dp), tint = Amber600)
            }
            Spacer(modifier = Modifier.width(width = 11.dp))
            Column(modifier = Modifier.weight(weight = 1f)) {
                Text("Auto-lock", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                Text(
                    "Lock the app after a period of inactivity",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Any value of zero or less shows "Never", so 0 and -1 both read "Never", while 5
            // reads "5 min".
            Text(if (idleTimeoutMinutes.value <= 0) "Never" else "${idleTimeoutMinutes.value} min", color = Teal700, style = MaterialTheme.typography.labelLarge)
        }
    }
}
