/*
 * Customer detail built from four flows on the container: the customer, its ledger, its orders and
 * its returns, each created again only when customerId changes. From the ledger and the customer
 * record it derives the outstanding balance and a credit-limit flag. It then lays out a scaffold
 * holding a balance card, action buttons gated by role, and three lazy lists. Navigation stays
 * outside this screen: every button only calls onAction with a CustomerDetailAction.
 */
package com.raltalio.app.ui.customers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.formatDate
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.SectionHeader

/** An action the customer detail hands to its caller to open. */
enum class CustomerDetailAction { NewOrder, RecordPayment, Edit }

/**
 * Customer detail: balance card, actions, ledger entries, orders and returns. The screen only
 * reports actions through onAction; the caller decides where they lead.
 */
@Composable
fun CustomerDetailScreenContent(
    container: AppContainer,
    session: Session,
    customerId: String,
    onBack: () -> Unit,
    onAction: (CustomerDetailAction) -> Unit,
) {
    // remember(customerId) keeps the same flow across recompositions, so collection restarts only
    // for a new id; collectAsStateWithLifecycle pauses collection while the lifecycle is below
    // STARTED.
    val customer by remember(customerId) { container.customers.observeCustomer(customerId) }.collectAsStateWithLifecycle(null)
    // The lists start empty, so until their first emission the ledger shows its empty message and
    // the counts read 0.
    val ledger by remember(customerId) { container.customers.observeLedger(customerId) }.collectAsStateWithLifecycle(emptyList())
    val orders by remember(customerId) { container.customers.observeOrders(customerId) }.collectAsStateWithLifecycle(emptyList())
    val returns by remember(customerId) { container.returns.observeReturnsForCustomer(customerId) }.collectAsStateWithLifecycle(emptyList())
    // Nothing is drawn until the customer arrives.
    val c = customer ?: return
    // Outstanding is the head of the ledger chain (newest first), or the opening balance while
    // the chain is empty, as in CustomerDao.observeBalances.
    val outstanding = ledger.firstOrNull()?.balanceAfterPaise ?: c.openingBalancePaise
    // A limit of zero or less never sets the flag. With a limit of 50,000 paise, an outstanding
    // balance of 50,001 sets it and exactly 50,000 does not.
    val overLimit = c.creditLimitPaise > 0 && outstanding > c.creditLimitPaise

    // The subtitle reads "route · phone", with " · Inactive" added for an inactive customer.
    DetailScaffold(
        title = c.name,
        subtitle = "${c.route} · ${c.phone}" + if (c.active) "" else " · Inactive",
        onBack = onBack,
        actions = {
            if (session.role.canSell || session.role.isTenantAdmin) {
                // The edit icon shows only for roles that can sell or for tenant admins.
                IconButton(onClick = { onAction(CustomerDetailAction.Edit) }) {
                    Icon(Icons.Outlined.Edit, contentDescription = "Edit party")
                }
            }
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item {
                AppCard(containerColor = MaterialTheme.colorScheme.primary) {
                    // The card gets the already derived outstanding balance and over-limit flag
                    // rather than working them out again.
                    CustomerDetailContent(outstanding, c, overLimit)
                }
            }
            item {
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // New order needs a selling role and an active customer. Record payment needs
                    // only a money-handling role, so it still shows for an inactive customer.
                    if (session.role.canSell && c.active) {
                        Button(onClick = { onAction(CustomerDetailAction.NewOrder) }) { Text("New order") }
                    }
                    if (session.role.canHandleMoney) {
                        OutlinedButton(onClick = { onAction(CustomerDetailAction.RecordPayment) }) { Text("Record payment") }
                    }
                }
            }
            item { SectionHeader("Ledger") }
            if (ledger.isEmpty()) item { Text("No ledger entries yet", style = MaterialTheme.typography.bodySmall) }
            // Rows are keyed by entry id, and LazyColumn throws on duplicate keys. An entry with a
            // debit shows a plus sign and its debit; any other entry shows a minus sign and its
            // credit. Each row also shows the balance after that entry.
            items(ledger, key = { it.id }) { e ->
                val amount = if (e.debitPaise > 0) "+${formatPaise(e.debitPaise)}" else "-${formatPaise(e.creditPaise)}"
                KeyValueRow("${e.type.label} · ${formatDate(e.createdAt)}", "$amount · bal ${formatPaise(e.balanceAfterPaise)}")
            }
            // The counts come from the full lists. Orders and returns have no empty-state text, so
            // an empty list shows only its header with 0.
            item { SectionHeader("Orders (${orders.size})") }
            items(orders, key = { it.id }) { o ->
                KeyValueRow("${o.orderNo} · ${o.status.label} · ${formatDate(o.placedAt)}", formatPaise(o.totalPaise))
            }
            item { SectionHeader("Returns (${returns.size})") }
            items(returns, key = { it.id }) { r ->
                KeyValueRow("${r.returnNo} · ${r.orderNo} · ${formatDate(r.createdAt)}", formatPaise(r.totalPaise))
            }
        }
    }
}
