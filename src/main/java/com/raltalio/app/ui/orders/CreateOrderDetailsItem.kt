/*
 * Renders the order form's details section as a lazy list item. It shows a header whose title
 * depends on whether the order can be confirmed on this screen, then a padded card holding
 * CreateOrderDetailsContent. All values and state holders go to that content unchanged.
 */
package com.raltalio.app.ui.orders

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SectionHeader

@Composable
internal fun LazyItemScope.CreateOrderDetailsItem(
    canConfirm: Boolean,
    noteState: MutableState<String>,
    discountPercentTextState: MutableState<String>,
    receivedTextState: MutableState<String>,
    total: Long,
    mode: PaymentMode,
    paymentModeState: MutableState<String>,
) {
    SectionHeader(
        title = if (canConfirm) "Bill & payment" else "Order details",
    );
    AppCard(
        contentPadding = PaddingValues(14.dp),
        content = @Composable { CreateOrderDetailsContent(canConfirm, noteState, discountPercentTextState, receivedTextState, total, mode, paymentModeState); },
    )
}
