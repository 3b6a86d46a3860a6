/*
 * Shows the order's money summary as a lazy list item: subtotal, an optional discount line, VAT
 * and an emphasized total, then payment and credit rows that appear only when they apply. The
 * caller computes every amount as Long paise, and formatPaise formats it here. The only arithmetic
 * in this file is clamping the received amount and projecting the customer's credit. A centred
 * note below the card explains what saving or confirming does, depending on canConfirm.
 */
package com.raltalio.app.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red600

@Composable
internal fun LazyItemScope.SummaryItem(
    canConfirm: Boolean,
    subtotal: Long,
    discountTotal: Long,
    taxTotal: Long,
    total: Long,
    received: Long,
    balanceDue: Long,
    selectedCustomer: CustomerBalance?,
) {
    SectionHeader(
        title = "Summary",
    );
    AppCard(
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        content = @Composable {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = {
                    KeyValueRow(
                        label = "Subtotal",
                        value = formatPaise(subtotal),
                    );
                    if (discountTotal > 0) KeyValueRow(label = "Discount", value = "-${formatPaise(discountTotal)}");
                    KeyValueRow(
                        label = "VAT",
                        value = formatPaise(taxTotal),
                    );
                    DividerLine(modifier = Modifier.padding(vertical = 4.dp));
                    KeyValueRow(
                        label = "Total",
                        value = formatPaise(total),
                        emphasize = true,
                    );
                    if (received > 0L) {
                        // These two rows appear only when something was received. Received is
                        // capped at the total for display, so received 12000 against a total of
                        // 10000 shows 10000, while balanceDue is shown exactly as the caller
                        // passed it.
                        KeyValueRow(label = "Received now", value = formatPaise(received.coerceAtMost(total)), valueColor = Green700);
                        // Amber marks money still owed, and a zero or negative balance shows
                        // green.
                        KeyValueRow(
                            label = "Balance due",
                            value = formatPaise(balanceDue),
                            valueColor = if (balanceDue > 0L) Amber600 else Green700,
                        )
                    }
                    val sel = selectedCustomer
                    // Outstanding credit once this order's unpaid balance is added
                    if (sel != null && sel.creditLimitPaise > 0L) {
                        // For example, 40000 already outstanding plus 15000 due gives 55000, shown
                        // against the limit and coloured red once it exceeds it. Customers without
                        // a positive credit limit get no row.
                        val projected = sel.outstandingPaise + balanceDue
                        KeyValueRow(
                            label = "Credit after order",
                            value = "${formatPaise(projected)} / ${formatPaise(sel.creditLimitPaise)}",
                            valueColor = if (projected > sel.creditLimitPaise) Red600 else MaterialTheme.colorScheme.onSurface,
                        )
                    }
                },
            )
        },
    );
    Spacer(androidx.compose.ui.Modifier.height(14.dp));
    // The footer wording follows canConfirm, matching whether this screen posts the invoice or
    // only stores the order for later confirmation.
    val tail = if (canConfirm) "Confirming posts the invoice and deducts stock."
    else "Saved on this device. Stock and credit are checked when the office confirms."
    Text(
        text = tail,
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
}
