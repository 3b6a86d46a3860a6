package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red600
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action row for one tenant. The caller owns all state and passes the holders, so this row reads
 * and writes the same values the screen uses. Both buttons are disabled while busy is true.
 */
@Composable
private fun PlatformTenantActionsRow(
    status: TenantStatus,
    scope: CoroutineScope,
    container: com.raltalio.app.AppContainer,
    tenantId: String,
    busy: MutableState<Boolean>,
    showPlanPicker: MutableState<Boolean>,
    reloadKey: MutableIntState,
    error: MutableState<String?>,
    showSuspend: MutableState<Boolean>,
) {
    // Keeps the buttons clear of the system navigation bar.
    Row(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only opens the plan picker; nothing is launched from here. Equal weights give both
        // buttons the same width.
        OutlinedButton(
            onClick = { showPlanPicker.value = true },
            enabled = !busy.value,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
        ) {
            Text("Actualizar plan", fontWeight = FontWeight.Bold, maxLines = 1)
        }
        Button(
            onClick = {
                // A suspended tenant is acted on right away; otherwise suspension asks for confirmation first.
                if (status == TenantStatus.SUSPENDED) {
                    // Runs in the caller's scope, so its lifetime follows that scope, not this
                    // row.
                    scope.launch { suspendTenantAction(container, tenantId, busy, reloadKey, error) }
                } else {
                    showSuspend.value = true
                }
            },
            enabled = !busy.value,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (status == TenantStatus.SUSPENDED) Green700 else Red600,
            ),
        ) {
            PlatformTenantButtonLabel(status, busy)
        }
    }
}
