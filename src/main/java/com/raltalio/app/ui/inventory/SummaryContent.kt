/*
 * Renders the stock-in summary as content of a lazy-list item: a section header, a card with the
 * purchase value and a note on posting, then a centred hint about selling price. The total is a
 * fixed constructor value, so showing a new amount needs a new instance.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

/** Stock-in summary: total purchase value plus the hint that stock in does NOT change the selling price. */
internal class SummaryContent(
    private val totalCost: Long,
) {
    /**
     * As an extension on LazyItemScope, this can only be called inside a lazy-list item, and it
     * places its header, card, spacer and hint straight into that item.
     */
    @Composable
    fun LazyItemScope.Content() {
        SectionHeader("Summary")

        AppCard(padding = PaddingValues(horizontal = 14.dp, vertical = 12.dp)) {
            Column {
                Row(verticalAlignment = Alignment.Top) {
                    // Weight 1f gives the label all the width the amount leaves, which pushes the
                    // amount to the right edge.
                    Text(
                        "Purchase value",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.weight(1f),
                    )

                    // totalCost is in paise, and formatPaise turns it into the displayed amount.
                    Text(
                        formatPaise(totalCost),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }

                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    "This posts a purchase movement and updates stock immediately.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // fillMaxWidth makes TextAlign.Center centre the hint across the full width rather than
        // within its own wrapped width.
        Text(
            "Stock in never changes the selling price. " +
                "Use Edit product to update trade price or MRP.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
