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
    private val productIdDelegate: MutableState<String?>,
    private val unitCostTextDelegate: MutableState<String>,
    private val showPickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        productIdDelegate.value = item.productId
        // Unit cost starts as the line's trade price, turned from paise into editable input text.
        unitCostTextDelegate.value = paiseToInput(item.tradePricePaise.toLong())
        // Runs last, so the picker closes only after both fields are set.
        showPickerDelegate.value = false
    }
}
