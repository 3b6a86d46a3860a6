/*
 * Draws a tenant's action row and provides the suspend helpers that change a workspace's status or
 * plan through container.saas. The row holds no state of its own. It reads status and busy from
 * the caller and hands every action back through callbacks or a launched coroutine. Each helper
 * sets busy to true before its repository call and back to false after it. The result is passed to
 * onSuccess, or a message is passed to onError.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Plan
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.asActor
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red600
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action row for one tenant. The caller owns all state and passes its value and callbacks, so this
 * row reads and writes the same values the screen uses. Both buttons are disabled while busy is true.
 */
@Composable
internal fun PlatformTenantActionsRow(
    status: TenantStatus,
    scope: CoroutineScope,
    container: com.raltalio.app.AppContainer,
    tenantId: String,
    busy: Boolean,
    onBusyChange: (Boolean) -> Unit,
    onShowPlanPicker: () -> Unit,
    onReload: () -> Unit,
    onError: (String) -> Unit,
    onShowSuspend: () -> Unit,
) {
    // navigationBarsPadding keeps the buttons clear of the system navigation bar. The equal
    // weights on the two buttons split the row's width evenly.
    Row(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // This button only asks the caller to show its plan picker; no plan change starts here.
        OutlinedButton(
            onClick = onShowPlanPicker,
            enabled = !busy,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
        ) {
            Text("Change plan", fontWeight = FontWeight.Bold, maxLines = 1)
        }
        Button(
            onClick = {
                // A suspended tenant is acted on right away; otherwise suspension asks for confirmation first.
                if (status == TenantStatus.SUSPENDED) {
                    // ACTIVE is passed explicitly because the helper defaults to SUSPENDED.
                    // onReload serves as the success callback, so the screen refreshes only after
                    // a successful update.
                    scope.launch { updateTenantStatus(container, tenantId, onBusyChange, onError, onReload, TenantStatus.ACTIVE) }
                } else {
                    onShowSuspend()
                }
            },
            enabled = !busy,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (status == TenantStatus.SUSPENDED) Green700 else Red600,
            ),
        ) {
            // The label follows the same status check as the container colour: green with
            // "Reactivate" when suspended, red with "Suspend" otherwise.
            PlatformTenantButtonLabel(status, busy)
        }
    }
}

@Composable
private fun PlatformTenantButtonLabel(status: TenantStatus, busy: Boolean) {
    // While busy, a white spinner replaces the text, so the label never shows a stale action
    // during a request.
    if (busy) {
        CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text(if (status == TenantStatus.SUSPENDED) "Reactivate" else "Suspend", fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** Sets the workspace's status (suspended unless told otherwise) through SaasRepository.setTenantStatus. */
internal suspend fun updateTenantStatus(
    container: AppContainer,
    tenantId: String,
    onBusyChange: (Boolean) -> Unit,
    onError: (String) -> Unit,
    onSuccess: () -> Unit,
    status: TenantStatus = TenantStatus.SUSPENDED,
) {
    onBusyChange(true)
    // Only one of onSuccess and onFailure runs, matching the Result. A failure with a null message
    // falls back to fixed text.
    container.saas.setTenantStatus(tenantId, status)
        .onSuccess { onSuccess() }
        .onFailure { onError(it.message ?: "Could not update the workspace") }
    onBusyChange(false)
}

/** Moves the workspace to [plan] through SaasRepository.changePlan, acting as the signed-in user. */
internal suspend fun changePlan(
    container: AppContainer,
    tenantId: String,
    session: Session,
    onBusyChange: (Boolean) -> Unit,
    plan: Plan,
    onError: (String) -> Unit,
    onSuccess: () -> Unit,
) {
    onBusyChange(true)
    // plan.code must exactly match a PlanCode constant name, case included. Otherwise valueOf
    // throws, and runCatching turns that into null.
    val code = runCatching { PlanCode.valueOf(plan.code) }.getOrNull()
    if (code == null) {
        // An unknown code skips the repository call entirely but still reports an error.
        onError("Unknown plan")
    } else {
        container.saas.changePlan(tenantId, code, session.asActor())
            .onSuccess { onSuccess() }
            .onFailure { onError(it.message ?: "Could not change plan") }
    }
    // Every path through the if/else reaches this line, so busy is cleared whether or not the code
    // was valid.
    onBusyChange(false)
}
