package com.raltalio.app.ui.inventory

import androidx.compose.runtime.MutableState

import com.raltalio.app.core.model.StockRow
import com.raltalio.app.core.util.paiseToInput

/**
 * Action fired when the user picks a stock line from the picker: select it, prefill its
 * trade price, and close the picker.
 */
internal class StockRowSelectAction(
    private val item: StockRow,
    private val productId: MutableState<String?>,
    private val unitCostText: MutableState<String>,
    private val showPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        productId.value = item.productId
        // Unit cost starts as the line's trade price, turned from paise into editable input text.
        unitCostText.value = paiseToInput(item.tradePricePaise)
        // Runs last, so the picker closes only after both fields are set.
        showPicker.value = false
    }
}
