/*
 * Renders the document section of a sales return detail screen inside a lazy list item: a header,
 * a tappable card built from the return, a 10 dp gap and a credit-note card. The caller supplies a
 * navigation callback and the current return, then invokes Content from a LazyItemScope.
 */
package com.raltalio.app.ui.returns

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.SalesReturn
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.navigation.Routes

internal class ReturnDetailItem(
    private val navigate: (String) -> Unit,
    private val current: SalesReturn,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionHeader(text = "Document")
        // Tapping the document card opens the order the return belongs to.
        AppCard(onClick = remember(navigate, current) { {
            navigate(Routes.order(current.orderId))
        } }, padding = PaddingValues(14.dp), content = {
            OriginalInvoiceCardContent(current = current)
        })
        Spacer(Modifier.height(10.dp))

        AppCard(padding = PaddingValues(horizontal = 14.dp, vertical = 10.dp), content = {
            CreditNoteNumberCardContent(current = current)
        })
    }
}
