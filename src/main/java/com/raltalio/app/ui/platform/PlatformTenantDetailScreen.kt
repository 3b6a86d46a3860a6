/*
 * Shows one workspace's detail screen for platform staff. A LaunchedEffect loads the tenant and
 * its entitlements, while overviews and plans are collected as lifecycle-aware flows. Until the
 * tenant arrives only a spinner is shown. After that, a scaffold holds the info sections and an
 * actions bar, and the suspend and plan dialogs launch work in the remembered scope. Every
 * successful action bumps reloadKey to refetch, `busy` is shared between the actions row and
 * Apply, and any failure text lands in `error`, which shows its own dialog.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.core.model.Entitlements
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.daysRemaining
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold

import kotlinx.coroutines.launch

@Composable
fun PlatformTenantDetailScreen(
    container: AppContainer,
    session: Session,
    tenantId: String,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var tenant by remember { mutableStateOf<Tenant?>(null) }
    var entitlements by remember { mutableStateOf<Entitlements?>(null) }
    // Only used as an effect key: incrementing it (0 to 1, and so on) restarts the LaunchedEffect
    // below and refetches data without changing tenantId.
    var reloadKey by remember { mutableIntStateOf(0) }
    // Shared flag that the helper calls set through onBusyChange; the actions row receives it and
    // the plan dialog's Apply button is disabled while it is true.
    var busy by remember { mutableStateOf(false) }
    // A non-null value opens the error dialog at the bottom, and dismissing that dialog sets it
    // back to null.
    var error by remember { mutableStateOf<String?>(null) }

    // remember keeps the same flow instance across recompositions, so collection is not restarted
    // each frame; until the first emission the list is empty and the overview lookup gives null.
    val overviews by remember { container.saas.observeOverviews() }
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val plans by remember { container.saas.observePlans() }
        .collectAsStateWithLifecycle(initialValue = emptyList())

    // Keyed on both values, so a change to either cancels any fetch in progress and starts a new
    // one. tenant is not cleared first, so after a reload the old data stays on screen until the
    // new value is assigned.
    LaunchedEffect(tenantId, reloadKey) {
        tenant = container.saas.tenant(tenantId)
        // runCatching turns any failure into null, so the entitlement and plan sections are
        // composed with null instead of the screen failing.
        entitlements = runCatching { container.saas.entitlements(tenantId) }.getOrNull()
    }

    var showSuspend by remember { mutableStateOf(false) }
    var showPlanPicker by remember { mutableStateOf(false) }

    val current = tenant
    // While tenant is null, the early return also skips composing the dialogs below. If tenant()
    // yields null, the spinner stays.
    if (current == null) {
        DetailScaffold(
            title = "Workspace",
            onBack = onBack,
            content = { _ ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            },
        )
        return
    }

    // Null when overviews has not emitted yet or holds no entry for this tenantId; the header and
    // usage sections receive it as nullable.
    val overview = overviews.firstOrNull { it.tenantId == tenantId }
    val status = current.status
    // A null trialEndsAt gives null here without calling daysRemaining.
    val trialDays = current.trialEndsAt?.let { daysRemaining(it) }

    DetailScaffold(
        title = current.name,
        subtitle = "${current.code} · ${current.ownerName}",
        onBack = onBack,
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
                // State changes are passed as callbacks, so the row can toggle busy, open either
                // dialog, report errors or trigger a reload without owning that state.
                PlatformTenantActionsRow(
                    status = status,
                    scope = scope,
                    container = container,
                    tenantId = tenantId,
                    busy = busy,
                    onBusyChange = { busy = it },
                    onShowPlanPicker = { showPlanPicker = true },
                    onReload = { reloadKey++ },
                    onError = { error = it },
                    onShowSuspend = { showSuspend = true },
                )
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            // Items are composed in a fixed order: header card, entitlements, usage, plan, then
            // actions.
            item {
                AppCard { TenantHeaderCard(tenant = current, overview = overview, status = status, trialDaysLeft = trialDays) }
            }
            item { EntitlementsSection(entitlements = entitlements) }
            item { UsageSection(current = current, overview = overview) }
            item {
                PlanSection(
                    current = current,
                    entitlements = entitlements,
                    onChangePlan = { showPlanPicker = true },
                )
            }
            item { ActionsSection(status = status, current = current) }
        }
    }

    // The confirm button closes the dialog before launching, so it does not stay open during the
    // call; onSuccess bumps reloadKey to refetch the tenant.
    if (showSuspend) {
        AlertDialog(
            onDismissRequest = { showSuspend = false },
            title = { Text("Suspend ${current.name}?") },
            text = {
                Text(
                    "Members will see a 'workspace suspended' message on next sign-in. " +
                        "You can reactivate from this screen any time.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showSuspend = false
                    scope.launch {
                        updateTenantStatus(
                            container,
                            tenantId,
                            onBusyChange = { busy = it },
                            onError = { error = it },
                            onSuccess = { reloadKey++ },
                        )
                    }
                }) { Text("Suspend", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { showSuspend = false }) { Text("Cancel") } },
        )
    }

    if (showPlanPicker) {
        // Remembered inside the if, so the selection is dropped when the dialog closes and each
        // reopening starts from the tenant's current planCode.
        val selected = remember { mutableStateOf(current.planCode) }
        AlertDialog(
            onDismissRequest = { showPlanPicker = false },
            title = { Text("Change plan") },
            text = {
                Column {
                    Text(
                        "Pick a new plan for ${current.name}. Limits update instantly.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // One chip per observed plan; clicking a chip only changes the local
                        // selection, and nothing is saved until Apply.
                        plans.forEach { plan ->
                            FilterChip(
                                selected = selected.value == plan.code,
                                onClick = { selected.value = plan.code },
                                label = { PlanChipLabel(plan) },
                            )
                        }
                    }
                    // Null when the selected code matches no plan, for example when plans is still
                    // empty, and then the price and limits line is hidden.
                    val picked = plans.firstOrNull { it.code == selected.value }
                    if (picked != null) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "${formatPaise(picked.priceMonthlyPaise)}/month · " +
                                "${picked.maxUsers} users · ${picked.maxWarehouses} warehouses",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showPlanPicker = false
                        val plan = plans.firstOrNull { it.code == selected.value } ?: return@TextButton
                        scope.launch {
                            // Reached only after the dialog has closed and the selected code has
                            // matched a plan; otherwise the click returns without launching
                            // anything. The session is passed along with the chosen plan.
                            changePlan(
                                container = container,
                                tenantId = tenantId,
                                session = session,
                                onBusyChange = { busy = it },
                                plan = plan,
                                onError = { error = it },
                                onSuccess = { reloadKey++ },
                            )
                        }
                    },
                    enabled = !busy,
                ) { Text("Apply") }
            },
            dismissButton = { TextButton(onClick = { showPlanPicker = false }) { Text("Cancel") } },
        )
    }

    // The text lambda reads error again; it is composed only inside this branch, where error is
    // non-null.
    if (error != null) {
        AlertDialog(
            onDismissRequest = { error = null },
            title = { Text("Couldn't save") },
            text = { Text(error!!) },
            confirmButton = { TextButton(onClick = { error = null }) { Text("OK") } },
        )
    }
}
