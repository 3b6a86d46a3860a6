/*
 * Draws the settlement part of the create-return list: a row of chips that writes the chosen
 * settlement's enum name into shared string state, a hint line, and a note field bound to shared
 * note state. The hint is picked from the settlementValue constructor argument, not from the chip
 * state, so the caller must rebuild this item with the parsed selection for the hint to follow a
 * chip tap.
 */
package com.raltalio.app.ui.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.ReturnSettlement
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.SectionHeader

/**
 * Holds no state of its own; every change goes through the MutableState objects that the caller
 * owns.
 */
internal class CreateReturnScreenSettlementItem(
    private val settlementValue: ReturnSettlement,
    private val note: MutableState<String>,
    private val settlement: MutableState<String>,
    private val refundable: MutableState<Long>
) {
    /**
     * As an extension on LazyItemScope, this can only be called inside a lazy list item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionHeader("Settlement")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per enum entry. Selection is matched by the entry's name string, so the
            // settlement state must hold that exact name.
            ReturnSettlement.entries.forEach { s ->
                FilterChip(
                    selected = settlement.value == s.name,
                    onClick = { settlement.value = s.name },
                    label = { Text(chipLabel(s)) }
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = when (settlementValue) {
                // With refundable at zero or below, the hint points to account credit. With any
                // positive value, it shows that amount through formatPaise as the cash cap.
                ReturnSettlement.CASH_REFUND ->
                    if (refundable.value > 0L) {
                        "Up to " + formatPaise(refundable.value) +
                            " of collected payment can be refunded in cash. Anything more stays as account credit."
                    } else {
                        "No collected payment is left to refund on this order. Use account credit."
                    }
                else -> "The full credit reduces the party's outstanding. Any excess becomes an advance."
            },
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = note.value, onValueChange = { note.value = it },
            label = { Text("Note (optional)") }, placeholder = { Text("Reason for return") },
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)
        )
    }
}

/**
 * The chip text comes from the entry's label property rather than its name.
 */
private fun chipLabel(settlement: ReturnSettlement) = settlement.label
