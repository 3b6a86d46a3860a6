package com.raltalio.app.ui.customers

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.repo.CustomerInput
import com.raltalio.app.core.util.paiseToInput
import com.raltalio.app.core.util.parseTakaToPoisha
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.Field
import com.raltalio.app.ui.components.FormSection
import kotlinx.coroutines.launch

/**
 * Add a new party, or edit an existing one (customerId != null).
 * Edit mode also allows deactivating or reactivating the party.
 */
@Composable
fun CustomerEditorScreen(
    container: AppContainer,
    session: Session,
    customerId: String?,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    val tenantId = session.tenantId ?: return
    val scope = rememberCoroutineScope()
    var existing by remember(customerId) { mutableStateOf<Customer?>(null) }
    var name by rememberSaveable { mutableStateOf("") }
    var contactName by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var route by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }
    var gstin by rememberSaveable { mutableStateOf("") }
    val creditLimit = rememberSaveable { mutableStateOf("") }
    val openingBalance = rememberSaveable { mutableStateOf("") }
    val active = rememberSaveable { mutableStateOf(true) }
    var busy by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // Saveable, so a recreated screen keeps the user's edits instead of seeding the form again.
    var seeded by rememberSaveable(customerId) { mutableStateOf(false) }

    // Seed the form once when editing an existing party.
    LaunchedEffect(customerId) {
        val c = customerId?.let { container.customers.customer(it) } ?: return@LaunchedEffect
        existing = c
        if (seeded) return@LaunchedEffect
        name = c.name; contactName = c.contactName; phone = c.phone; route = c.route
        address = c.address; gstin = c.gstin
        creditLimit.value = paiseToInput(c.creditLimitPaise)
        openingBalance.value = paiseToInput(c.openingBalancePaise)
        active.value = c.active
        seeded = true
    }

    // Leaving runs from the composition once the save has finished, not from the saving coroutine.
    if (saved) LaunchedEffect(Unit) { onDone() }

    if (customerId != null && existing == null) {
        DetailScaffold(title = "Edit party", onBack = onBack) {}
        return
    }

    fun save() {
        scope.launch {
            busy = true
            // The opening balance may be negative (an advance); the parser reads the amount only.
            val opening = openingBalance.value.trim()
            val openingPaise = if (opening.startsWith("-")) -(parseTakaToPoisha(opening.drop(1)) ?: 0L)
                else parseTakaToPoisha(opening) ?: 0L
            val input = CustomerInput(
                name = name, contactName = contactName, phone = phone,
                email = existing?.email.orEmpty(), address = address, route = route, gstin = gstin,
                creditLimitPaise = parseTakaToPoisha(creditLimit.value) ?: 0L,
                openingBalancePaise = openingPaise,
                active = existing?.active ?: true,
            )
            // Details are saved first; a changed Active switch is written after that succeeds.
            container.customers.saveCustomer(tenantId, existing, input)
                .onFailure { error.value = it.message ?: "Could not save party" }
                .onSuccess {
                    if (it.active == active.value) saved = true
                    else container.customers.setActive(it, active.value)
                        .onSuccess { saved = true }
                        .onFailure { error.value = it.message ?: "Could not update status" }
                }
            busy = false
        }
    }

    DetailScaffold(
        title = if (customerId == null) "New party" else "Edit party",
        subtitle = existing?.name,
        onBack = onBack,
        bottomBar = {
            Surface(tonalElevation = 3.dp, modifier = Modifier.fillMaxWidth()) {
                Button(
                    onClick = ::save,
                    enabled = !busy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 12.dp)
                        .height(54.dp),
                    shape = RoundedCornerShape(14.dp),
                ) { Text(if (busy) "Saving…" else if (customerId == null) "Add party" else "Save changes") }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item {
                FormSection(title = "Details") {
                    Field("Shop name", name, { name = it })
                    Spacer(Modifier.height(6.dp))
                    Field("Contact person", contactName, { contactName = it })
                    Spacer(Modifier.height(6.dp))
                    Field("Mobile number", phone, { phone = it }, number = true)
                    Spacer(Modifier.height(6.dp))
                    Field("Route", route, { route = it })
                    Spacer(Modifier.height(6.dp))
                    Field("Address", address, { address = it })
                    Spacer(Modifier.height(6.dp))
                    Field("BIN (optional)", gstin, { gstin = it }, number = true)
                }
                FormSection(title = "Credit") {
                    CustomerEditorFormContent(customerId, openingBalance, creditLimit, active)
                }
            }
        }
    }
    // Kept outside the list, so the dialog shows however far the form is scrolled.
    if (error.value != null) CustomerEditorAlertItem(error)
}
