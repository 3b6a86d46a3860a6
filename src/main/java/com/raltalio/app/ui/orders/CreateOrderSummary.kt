/*
 * Renders the bottom block of the order form: a total row above one or two submit buttons whose
 * click handlers all route into submit with the form's current values. The caller owns busyState,
 * errorState, overrideMessageState and noteState; this composable reads busyState to disable the
 * buttons and relabel the primary one, and hands all four to submit. The buttons differ only in
 * layout, label and the confirm flag they pass. The button count depends on canConfirm.
 */
package com.raltalio.app.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.formatPaise

import kotlinx.coroutines.CoroutineScope

/**
 * Bottom summary of the order screen: the order total and the submit actions.
 * When the user may confirm, a draft button and a confirm button are shown side by side,
 * otherwise a single full-width submit button.
 */
@Composable
internal fun CreateOrderSummary(
    total: Long,
    canConfirm: Boolean,
    lines: List<DraftLine>,
    selectedCustomer: CustomerBalance?,
    selectedWarehouse: Warehouse?,
    scope: CoroutineScope,
    mode: PaymentMode,
    noteState: MutableState<String>,
    received: Long,
    container: AppContainer,
    tenantId: String,
    session: Session,
    onCreated: (String) -> Unit,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    overrideMessageState: MutableState<String?>,
) {
    // navigationBarsPadding is applied before the 16/10 dp padding, so the summary sits above the
    // system navigation bar with its own margin on top of that inset.
    Column(
        modifier =
            Modifier
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Label and amount share one row so the amount lines up with the right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Order total",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // A weighted spacer takes all leftover width in the Row, pushing the amount to the
            // right edge whatever the label's length.
            Spacer(Modifier.weight(1f))
            // total is passed through formatPaise unchanged; it is the same Long later sent to
            // submit as totalPaise, so the shown and submitted totals come from one value.
            Text(
                formatPaise(total),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
        }
        // Fixed gap between the total row and the buttons.
        Spacer(Modifier.height(8.dp))
        // The 8 dp spacing applies only between the two buttons of the confirm layout; the
        // single-button layout fills the row on its own.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // canConfirm picks the layout: two side-by-side buttons when true, one full-width
            // button when false.
            if (canConfirm) {
                // The remember keys cover every plain value read by submit, so the lambda is
                // rebuilt whenever the customer, warehouse, lines, totals, mode or session change
                // and never submits stale values. The three sink states are read inside the lambda
                // but are not keys, so the lambda keeps whichever holder objects it first captured
                // until a listed key changes. The button is disabled while busyState is true or
                // while lines is empty, so it can only start a submit with at least one line.
                OutlinedButton(
                    onClick =
                        remember(
                            selectedCustomer,
                            selectedWarehouse,
                            lines,
                            scope,
                            mode,
                            noteState,
                            received,
                            total,
                            container,
                            tenantId,
                            session,
                            onCreated,
                        ) {
                            {
                                // confirm = false here; this is the draft path of the two-button
                                // layout.
                                submit(
                                    selected = selectedCustomer,
                                    warehouse = selectedWarehouse,
                                    items = lines,
                                    scope = scope,
                                    errorSink = errorState,
                                    paymentMode = mode,
                                    paidPaise = received,
                                    totalPaise = total,
                                    container = container,
                                    tenantId = tenantId,
                                    session = session,
                                    busySink = busyState,
                                    noteState = noteState,
                                    onCreated = onCreated,
                                    overrideMessageSink = overrideMessageState,
                                    confirm = false,
                                )
                            }
                        },
                    modifier = Modifier.weight(1f),
                    enabled = !busyState.value && lines.isNotEmpty(),
                    shape = RoundedCornerShape(12.dp),
                ) { Text("Save order as draft") }
                // Weight 1.3 against the draft button's 1 splits the row's free width 1.3 : 1, so
                // with 230 dp left after the 8 dp gap the confirm button gets 130 dp and the draft
                // button 100 dp. Its label switches to Saving... while busyState is true. The
                // draft button's label never changes.
                Button(
                    onClick =
                        remember(
                            selectedCustomer,
                            selectedWarehouse,
                            lines,
                            scope,
                            mode,
                            noteState,
                            received,
                            total,
                            container,
                            tenantId,
                            session,
                            onCreated,
                        ) {
                            {
                                // This is the only call in the composable that passes confirm =
                                // true. Its other arguments are identical to the draft call.
                                submit(
                                    selected = selectedCustomer,
                                    warehouse = selectedWarehouse,
                                    items = lines,
                                    scope = scope,
                                    errorSink = errorState,
                                    paymentMode = mode,
                                    paidPaise = received,
                                    totalPaise = total,
                                    container = container,
                                    tenantId = tenantId,
                                    session = session,
                                    busySink = busyState,
                                    noteState = noteState,
                                    onCreated = onCreated,
                                    overrideMessageSink = overrideMessageState,
                                    confirm = true,
                                )
                            }
                        },
                    modifier = Modifier.weight(1.3f),
                    enabled = !busyState.value && lines.isNotEmpty(),
                    shape = RoundedCornerShape(12.dp),
                ) { Text(if (busyState.value) "Saving..." else "Confirm order") }
            } else {
                // Without confirm rights a single button fills the width. It uses the same
                // remember keys and the same enabled rule as the other two buttons.
                Button(
                    onClick =
                        remember(
                            selectedCustomer,
                            selectedWarehouse,
                            lines,
                            scope,
                            mode,
                            noteState,
                            received,
                            total,
                            container,
                            tenantId,
                            session,
                            onCreated,
                        ) {
                            {
                                // The Place order button also passes confirm = false, so it makes
                                // exactly the same submit call as the Save order as draft button.
                                // Only the label differs.
                                submit(
                                    selected = selectedCustomer,
                                    warehouse = selectedWarehouse,
                                    items = lines,
                                    scope = scope,
                                    errorSink = errorState,
                                    paymentMode = mode,
                                    paidPaise = received,
                                    totalPaise = total,
                                    container = container,
                                    tenantId = tenantId,
                                    session = session,
                                    busySink = busyState,
                                    noteState = noteState,
                                    onCreated = onCreated,
                                    overrideMessageSink = overrideMessageState,
                                    confirm = false,
                                )
                            }
                        },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busyState.value && lines.isNotEmpty(),
                    shape = RoundedCornerShape(12.dp),
                ) { Text(if (busyState.value) "Saving..." else "Place order") }
            }
        }
    }
}
