package com.raltalio.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.PinCodec
import com.raltalio.app.ui.components.Field
import com.raltalio.app.ui.components.PrimaryAction
import com.raltalio.app.ui.theme.Teal700
import kotlinx.coroutines.launch

/** Shown over a locked session: the PIN unlocks it, or the user signs out. */
@Composable
fun LockScreen(container: AppContainer, session: Session) {
    val scope = rememberCoroutineScope()
    var pin by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Icon(Icons.Outlined.Lock, contentDescription = null, tint = Teal700, modifier = Modifier.size(40.dp))
        Text("Raltalio is locked", style = MaterialTheme.typography.headlineSmall)
        Text(
            "${session.userName} · ${session.tenantName}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(4.dp))
        Field("PIN", pin, { value ->
            if (value.length <= PinCodec.MAX_PIN_LENGTH && value.all { it.isDigit() }) pin = value
        }, number = true, password = true)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
        PrimaryAction(
            label = "Unlock",
            onClick = {
                scope.launch {
                    busy = true
                    error = null
                    // On success the lock flag clears and RaltalioRoot shows the session again.
                    container.auth.unlock(pin).onFailure {
                        error = it.message ?: "Could not unlock"
                        pin = ""
                    }
                    busy = false
                }
            },
            busy = busy,
            enabled = PinCodec.isValidPin(pin),
        )
        TextButton(onClick = { scope.launch { container.signOut() } }) { Text("Sign out") }
    }
}
