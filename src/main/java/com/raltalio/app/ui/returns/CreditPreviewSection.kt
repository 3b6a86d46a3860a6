/*
 * Renders the credit-preview card of a lazy list from a return quote and an error message held in
 * Compose state, followed by a fixed explanatory note. The credit-note total is passed in
 * separately, and the cash-refund and on-account rows are worked out against it rather than
 * against the quote.
 */
package com.raltalio.app.ui.returns

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.repo.ReturnQuote
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DemoNote
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Teal700

/** Lazy-list item content for the credit-preview section. */
@Composable
internal fun LazyItemScope.CreditPreviewSection(
    total: Long,
    quoteState: MutableState<ReturnQuote?>,
    quoteErrorState: MutableState<String?>,
) {
    // Reading through the delegates makes this section recompose whenever either state changes.
    val quote by quoteState
    val quoteError by quoteErrorState
    SectionHeader("Credit preview")
    AppCard(padding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)) {
        Column {
            // Before a quote exists, amounts fall back to zero instead of hiding the rows.
            KeyValueRow("Taxable value", formatPaise(quote?.netPaise ?: 0L))
            KeyValueRow("VAT reversed", formatPaise(quote?.taxPaise ?: 0L))
            DividerLine(Modifier.padding(vertical = 4.dp))
            KeyValueRow("Credit note", formatPaise(total), valueColor = Green700, bold = true)
            if (quote != null && quote!!.refundPaise > 0) {
                KeyValueRow("Cash refund", formatPaise(quote!!.refundPaise), valueColor = Teal700)
                // For a total of 10000 paise and a refund of 4000, 6000 stays on account; a refund
                // at or above the total leaves no positive remainder, so that row is skipped.
                val onAccount = total - quote!!.refundPaise
                if (onAccount > 0) KeyValueRow("Stays on account", formatPaise(onAccount))
            }
            KeyValueRow("Stock impact", "${quote?.restockQty ?: 0} restock · ${quote?.damagedQty ?: 0} damaged")
            // The write-off row appears only when at least one unit is damaged.
            if ((quote?.damagedQty ?: 0) > 0) {
                KeyValueRow("Damage write-off", formatPaise(quote?.damageCostPaise ?: 0L), valueColor = Amber600)
            }
        }
    }
    // The error line does not depend on the quote, so it shows beneath the card whatever quote it
    // holds, including none.
    if (quoteError != null) {
        Spacer(Modifier.height(8.dp))
        Text(quoteError!!, color = Red600, style = MaterialTheme.typography.bodySmall)
    }
    Spacer(Modifier.height(12.dp))
    DemoNote("Good units go back to the order's warehouse. Damaged units are written off but still credited to the party.")
}
