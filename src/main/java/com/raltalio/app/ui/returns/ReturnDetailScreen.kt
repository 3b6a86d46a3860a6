package com.raltalio.app.ui.returns

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.documents.ShareSalesPdfButton
import com.raltalio.app.documents.creditNotePdf
import com.raltalio.app.ui.components.DetailScaffold

/**
 * Full detail of one goods return / credit note: a hero card with reason and
 * settlement, the returned items, the refund summary, the return information
 * and the actions. Shows a progress indicator until the return is loaded.
 */
@Composable
fun ReturnDetailScreen(
    container: AppContainer,
    session: Session,
    returnId: String,
    onBack: () -> Unit,
    navigate: (String) -> Unit,
) {
    // Keyed on returnId so the flow is built once per return and collection survives
    // recomposition; a new id starts a fresh flow instead of reusing the old one.
    val summary by remember(returnId) { container.returns.observeReturn(returnId) }
        .collectAsStateWithLifecycle(initialValue = null)
    // Starts as an empty list, so sharing stays hidden until the items arrive.
    val lines by remember(returnId) { container.returns.observeReturnItems(returnId) }
        .collectAsStateWithLifecycle(initialValue = emptyList())

    // Copied to a local because a delegated property cannot be smart-cast; after the null check
    // below, r is non-null for the rest of the screen.
    val r = summary
    if (r == null) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { CircularProgressIndicator() }
        // Nothing below runs while the return is still loading or absent.
        return
    }
    val (reasonFg, reasonBg) = reasonColors(r.reason)
    val (settleFg, settleBg) = settlementColors(r.settlement)
    // Amount kept from the sale, in paise, e.g. total 50000 minus refund 30000 leaves 20000, that
    // is ₹200.
    val kept = r.totalPaise - r.refundPaise

    /** Share action, only for the own tenant's returns that have items. */
    val topActions: @Composable () -> Unit = {
        if (r.tenantId == session.tenantId && lines.isNotEmpty()) {
            ShareSalesPdfButton(container, r.tenantId, creditNotePdf(r, lines))
        }
    }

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

            // — Actions —
            item {
                ReturnActionsSection(r, navigate)
            }
        }
    }
}
