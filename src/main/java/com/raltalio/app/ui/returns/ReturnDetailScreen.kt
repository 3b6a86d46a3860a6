/*
 * Shows one sales return as a detail screen. It observes the return and its items as two flows
 * keyed by returnId, and shows a spinner until the return arrives. It then works out colours and
 * the amount kept on account, and passes slices of the return to private section composables laid
 * out in a LazyColumn. The share action builds a credit-note PDF from the return and its lines,
 * and the last list item hands navigate and the return to ReturnDetailItem. The two internal card
 * bodies at the end draw only card content for the current return.
 */
package com.raltalio.app.ui.returns

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.ReturnItem
import com.raltalio.app.core.db.SalesReturn
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.formatDate
import com.raltalio.app.core.util.formatDateTime
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.documents.ShareSalesPdfButton
import com.raltalio.app.documents.creditNotePdf
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.components.StatusPill
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Teal700

/**
 * Full detail of one goods return / credit note: a hero card with reason and
 * settlement, the returned items, the refund summary, the return information
 * and the document links. Shows a progress indicator until the return is loaded.
 */
@Composable
fun ReturnDetailScreen(
    container: AppContainer,
    session: Session,
    returnId: String,
    onBack: () -> Unit,
    navigate: (String) -> Unit,
) {
    // remember is keyed on returnId, so the flow is created once per id and created again only
    // when the id changes; without the key, every recomposition would start a new collection. The
    // initial null means the return has not loaded yet.
    val summary by remember(returnId) { container.returns.observeReturn(returnId) }
        .collectAsStateWithLifecycle(initialValue = null)
    // Items start as an empty list, so the screen can draw before the item flow emits; until it
    // does, the section has no rows and the share button stays hidden.
    val lines by remember(returnId) { container.returns.observeReturnItems(returnId) }
        .collectAsStateWithLifecycle(initialValue = emptyList())

    // The delegated state is copied into a local because a delegated property cannot be smart-cast
    // to non-null.
    val r = summary
    if (r == null) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { CircularProgressIndicator() }
        // Nothing below runs until the return exists, so r is non-null from here on, even though
        // the lines may still be empty.
        return
    }
    // Each helper returns a pair that is destructured as foreground first, then background.
    val (reasonFg, reasonBg) = reasonColors(r.reason)
    val (settleFg, settleBg) = settlementColors(r.settlement)
    // Kept is the part of the credit not paid out as cash: a total of 50000 paise with a refund of
    // 20000 leaves 30000 on account.
    val kept = r.totalPaise - r.refundPaise

    /** Share action, only for the own tenant's returns that have items. */
    val topActions: @Composable () -> Unit = {
        if (r.tenantId == session.tenantId && lines.isNotEmpty()) {
            // The PDF is built from the loaded return and its current lines, together with the
            // return's own tenant id.
            ShareSalesPdfButton(container, r.tenantId, creditNotePdf(r, lines))
        }
    }

    // The scaffold's inner padding is applied to the list, so rows do not slide under the top bar.
    DetailScaffold(
        title = r.returnNo,
        subtitle = r.customerNameSnapshot,
        onBack = onBack,
        topActions = topActions,
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(
                start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp,
            ),
        ) {
            // — Hero card: reason and settlement —
            item {
                // Reason colours go in background-first but settlement colours foreground-first;
                // the parameter order matches this, so reordering the arguments would swap the
                // pill colours.
                ReturnSummarySection(reasonBg, reasonFg, r, navigate, settleFg, settleBg)
            }

            // — Goods returned —
            item {
                ReturnItemsSection(lines)
            }

            // — Refund summary —
            item {
                RefundSection(r, kept)
            }

            // — Return information —
            item {
                ReturnInfoSection(r)
            }

            // — Document —
            item {
                // with puts the ReturnDetailItem in receiver scope, so Content is called on it.
                with(ReturnDetailItem(navigate, r)) { Content() }
            }
        }
    }
}

/** Hero card: credited total, reason and settlement; tapping it opens the party. */
@Composable
private fun ReturnSummarySection(
    reasonBg: Color,
    reasonFg: Color,
    r: SalesReturn,
    navigate: (String) -> Unit,
    settleFg: Color,
    settleBg: Color,
) {
    // The whole card can be tapped and opens the customer route built from the return's
    // customerId.
    AppCard(padding = PaddingValues(16.dp), onClick = { navigate(Routes.customer(r.customerId)) }) {
        Text("Credit note", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(formatPaise(r.totalPaise), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold, color = Green700)
        // The name comes from the snapshot stored on the return, not from the current customer
        // record.
        Text("${r.customerNameSnapshot} · ${formatDate(r.createdAt)}", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(8.dp))
        Row {
            StatusPill(r.reason.label, reasonFg, reasonBg)
            Spacer(Modifier.width(8.dp))
            StatusPill(r.settlement.label, settleFg, settleBg)
        }
    }
}

/** The returned lines with their good/damaged split and credit. */
@Composable
private fun ReturnItemsSection(lines: List<ReturnItem>) {
    SectionHeader("Goods returned")
    AppCard(padding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)) {
        // A divider goes only before rows after the first; an empty list leaves the card empty.
        lines.forEachIndexed { index, line ->
            if (index > 0) DividerLine(Modifier.padding(vertical = 6.dp))
            Row {
                Column(Modifier.weight(1f)) {
                    Text(line.productName, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                    // The three quantities are shown as stored on the line and are not checked
                    // against each other here.
                    Text(
                        "${line.qty} returned · ${line.restockQty} restocked · ${line.damagedQty} damaged",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Text(formatPaise(line.creditPaise), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** How the credit splits into cash handed back and credit kept on the account. */
@Composable
private fun RefundSection(r: SalesReturn, kept: Long) {
    SectionHeader("Refund")
    AppCard(padding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)) {
        KeyValueRow("Taxable value", formatPaise(r.netPaise))
        KeyValueRow("VAT reversed", formatPaise(r.taxPaise))
        KeyValueRow("Credit note", formatPaise(r.totalPaise), valueColor = Green700, bold = true)
        KeyValueRow("Cash refund", formatPaise(r.refundPaise), valueColor = Teal700)
        KeyValueRow("Kept on account", formatPaise(kept))
        // The write-off row depends on the return's damagedQty, so a zero count hides it even when
        // damageCostPaise is non-zero.
        if (r.damagedQty > 0) KeyValueRow("Damage write-off", formatPaise(r.damageCostPaise), valueColor = Amber600)
    }
}

/**
 * Audit card showing when and by whom the return was recorded, the stock outcome and an optional
 * note.
 */
@Composable
private fun ReturnInfoSection(r: SalesReturn) {
    SectionHeader("Return information")
    AppCard(padding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)) {
        KeyValueRow("Recorded", formatDateTime(r.createdAt))
        KeyValueRow("Recorded by", r.createdByName)
        // These are return-level totals, separate from the per-line quantities in the items
        // section.
        KeyValueRow("Stock", "${r.restockQty} restocked · ${r.damagedQty} written off")
        // The note row is left out when the note is empty or only whitespace.
        if (r.note.isNotBlank()) KeyValueRow("Note", r.note)
    }
}

/** The original invoice; the card opens it. */
@Composable
internal fun OriginalInvoiceCardContent(current: SalesReturn) {
    // There is no click handling here; whatever wraps this content decides what a tap does.
    Row {
        Column(Modifier.weight(1f)) {
            Text("Original invoice", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(current.orderNo, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        }
        Icon(Icons.Outlined.ChevronRight, contentDescription = "Open invoice", tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** The credit note's own number and date. */
@Composable
internal fun CreditNoteNumberCardContent(current: SalesReturn) {
    KeyValueRow("Credit note no.", current.returnNo)
    // Only the date is shown here, while the information card uses formatDateTime for the same
    // createdAt.
    KeyValueRow("Issued", formatDate(current.createdAt))
}
