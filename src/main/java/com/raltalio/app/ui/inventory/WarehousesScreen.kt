/*
 * Shows a tenant's warehouses as a scrolling list with plan usage and, for tenant admins, a dialog
 * to add one. WarehousesScreen collects two flows from the container, the warehouses and the
 * entitlements, both keyed on tenantId. It also holds three pieces of screen state: showAdd, busy
 * and error. The dialog's Save button launches saveWarehouse in the screen's coroutine scope and
 * passes it lambdas that write back to that state, so a failure message opens the error dialog.
 * The small private composables only draw the header, rows, footer and fixed labels.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.Entitlements
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.EmptyState
import com.raltalio.app.ui.components.StatusPill
import com.raltalio.app.ui.components.UsageBar
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700
import kotlinx.coroutines.launch

/**
 * Lists the tenant's warehouses (godowns); tenant admins can add new ones from a dialog.
 */
@Composable
fun WarehousesScreen(container: AppContainer, session: Session, onBack: () -> Unit) {
    // Without a tenantId the composable returns before emitting anything, so not even the back bar
    // is drawn.
    val tenantId = session.tenantId ?: return
    val scope = rememberCoroutineScope()
    // remember(tenantId) keeps the same flow across recompositions and builds a new one only when
    // the tenant changes. Until the first emission the list is empty, so the subtitle reads "0
    // godowns" and the empty state shows.
    val warehouses by remember(tenantId) { container.catalog.observeWarehouses(tenantId) }
        .collectAsStateWithLifecycle(initialValue = emptyList())
    // Entitlements start as null, which hides both the usage header and the limit footer until
    // they arrive.
    val entitlements by remember(tenantId) { container.saas.observeEntitlements(tenantId) }
        .collectAsStateWithLifecycle(initialValue = null)

    var showAdd by remember { mutableStateOf(false) }
    // busy is read by the dialog's dismiss handler and both buttons, so the dialog cannot be
    // closed or resubmitted while a save is running.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    DetailScaffold(
        title = "Warehouses",
        subtitle = "${warehouses.size} godowns",
        onBack = onBack,
        actions = {
            if (session.role.isTenantAdmin) {
                // Only tenant admins get this add button in the top bar.
                IconButton(onClick = { showAdd = true }) { AddIcon() }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            // The header, intro and footer are list items, so they scroll together with the
            // warehouse rows.
            item { WarehousesHeader(entitlements = entitlements, warehouseCount = warehouses.size) }
            item { WarehousesIntro() }

            if (warehouses.isEmpty()) {
                item { EmptyWarehouses(session = session, onAdd = { showAdd = true }) }
            } else {
                // Keying by id lets the list keep each row's identity when warehouses are added or
                // reordered.
                items(warehouses, key = { it.id }) { warehouse ->
                    WarehouseRow(warehouse)
                }
            }

            item { WarehousesFooter(entitlements = entitlements) }
        }
    }

    if (showAdd) {
        // Both fields are remembered inside the if block, so they leave composition with the
        // dialog and reopening starts from empty text.
        var name by remember { mutableStateOf("") }
        var address by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { if (!busy) showAdd = false },
            title = { AddWarehouseTitle() },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    OutlinedTextField(
                        value = name, onValueChange = { name = it }, singleLine = true,
                        label = { NameLabel() },
                        placeholder = { NamePlaceholder() },
                        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                    )
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        value = address, onValueChange = { address = it },
                        label = { AddressLabel() },
                        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                        minLines = 2,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The lambdas passed here write to the screen's busy, showAdd and
                            // error state, so the button, the dialog and the error dialog all
                            // react to the save's progress.
                            saveWarehouse(container, tenantId, session, busy, name, address,
                                { busy = it }, { showAdd = false }, { error = it })
                        }
                    },
                    enabled = !busy && name.isNotBlank(),
                ) { SaveButtonLabel(busy) }
            },
            dismissButton = {
                TextButton(onClick = { showAdd = false }, enabled = !busy) { CancelButtonLabel() }
            },
        )
    }

    // The error dialog stays open until it is dismissed or OK is tapped, and both of those set
    // error back to null.
    if (error != null) {
        AlertDialog(
            onDismissRequest = { error = null },
            title = { ErrorTitle() }, text = { Text(error!!) },
            confirmButton = { TextButton(onClick = { error = null }) { OkButtonLabel() } },
        )
    }
}

/**
 * Adds the warehouse unless a save is already running; busy is set while it runs, the dialog
 * closes on success and a failure (e.g. the plan's warehouse cap) reaches the error dialog.
 */
private suspend fun saveWarehouse(
    container: AppContainer,
    tenantId: String,
    session: Session,
    busy: Boolean,
    name: String,
    address: String,
    setBusy: (Boolean) -> Unit,
    close: () -> Unit,
    onError: (String) -> Unit,
) {
    // This guard returns early when the caller saw a save already in progress, so no second
    // addWarehouse call starts.
    if (busy) return
    setBusy(true)
    // addWarehouse returns a Result. On success the add dialog closes, and on failure its message
    // is shown, or the fallback text when the message is null.
    container.catalog.addWarehouse(tenantId, name, address, session.userId)
        .onSuccess { close() }
        .onFailure { onError(it.message ?: "Could not add warehouse") }
    // busy is cleared after either outcome, so after a failure the dialog stays open with Save
    // enabled again for a retry.
    setBusy(false)
}

/** How many warehouses the plan allows and how many are in use. */
@Composable
private fun WarehousesHeader(entitlements: Entitlements?, warehouseCount: Int) {
    if (entitlements != null) {
        AppCard(modifier = Modifier.padding(bottom = 12.dp)) {
            // The bar is fed the number of listed warehouses rather than usedWarehouses. For
            // example, 2 listed rows against a maxWarehouses of 3 shows 2 of 3.
            UsageBar("Warehouses on ${entitlements.planName}", warehouseCount, entitlements.maxWarehouses)
        }
    }
}

/**
 * Static hint text placed under the usage header.
 */
@Composable
private fun WarehousesIntro() {
    Text(
        "Stock is kept per warehouse. The default one receives opening stock.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(bottom = 12.dp),
    )
}

@Composable
private fun EmptyWarehouses(session: Session, onAdd: () -> Unit) {
    // The action label is given only to tenant admins and is null for everyone else.
    EmptyState(
        Icons.Outlined.Warehouse,
        "No warehouses yet",
        "Add a godown to start keeping stock.",
        actionLabel = if (session.role.isTenantAdmin) "Add warehouse" else null,
        onAction = onAdd,
    )
}

@Composable
private fun WarehouseRow(warehouse: Warehouse) {
    AppCard(modifier = Modifier.padding(bottom = 8.dp), contentPadding = PaddingValues(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(warehouse.name, style = MaterialTheme.typography.titleSmall)
                // Code and address are joined with " · " after blank parts are dropped. Code "WH1"
                // with a blank address gives "WH1", and when both are blank the line is empty.
                Text(
                    listOf(warehouse.code, warehouse.address).filter { it.isNotBlank() }.joinToString(" · "),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Only the warehouse flagged isDefault gets the teal "Default" pill.
            if (warehouse.isDefault) StatusPill("Default", Teal700, Teal100)
        }
    }
}

@Composable
private fun WarehousesFooter(entitlements: Entitlements?) {
    // Unlike the header, this check uses usedWarehouses from the entitlements. The note shows once
    // usage reaches the cap, for example 3 used of 3 allowed.
    if (entitlements != null && entitlements.usedWarehouses >= entitlements.maxWarehouses) {
        Text(
            "All ${entitlements.maxWarehouses} warehouse(s) of the ${entitlements.planName} plan are in use.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}

/**
 * The fixed strings below are wrapped in small composables that the screen and its dialogs call.
 */
@Composable
private fun AddIcon() = Icon(Icons.Outlined.Add, contentDescription = "Add warehouse")

@Composable
private fun AddWarehouseTitle() = Text("Add warehouse")

@Composable
private fun NameLabel() = Text("Name")

@Composable
private fun NamePlaceholder() = Text("e.g. Tejgaon godown")

@Composable
private fun AddressLabel() = Text("Address (optional)")

/**
 * The Save button reads "Saving…" while busy is true.
 */
@Composable
private fun SaveButtonLabel(busy: Boolean) = Text(if (busy) "Saving…" else "Save")

@Composable
private fun CancelButtonLabel() = Text("Cancel")

@Composable
private fun ErrorTitle() = Text("Could not add warehouse")

@Composable
private fun OkButtonLabel() = Text("OK")
