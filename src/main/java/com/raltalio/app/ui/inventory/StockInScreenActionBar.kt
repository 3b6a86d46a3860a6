/*
 * Draws the stock-in screen's receive button and submits the form when it is tapped. The class
 * holds the form values and the shared MutableState holders. Its invoke draws the button, and a
 * click passes everything to stockInScreenSubmit. That function checks the input, then in a
 * coroutine sets busy, clears error, calls receiveStock and writes the outcome back. Because busy
 * drives both the enabled flag and the spinner, the button stays disabled until the call finishes.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.core.repo.StockInInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Receive button of the stock-in screen; shows a spinner while busy. */
internal class StockInScreenActionBar(
    private val product: StockRow?,
    private val qty: Int,
    private val warehouse: Warehouse,
    private val scope: CoroutineScope,
    private val unitCost: Long,
    private val note: MutableState<String>,
    private val container: AppContainer,
    private val session: Session,
    private val tenantId: String,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        // All three conditions must hold. For example, a chosen product with qty 0 leaves the
        // button disabled, and so does any state while busy is true.
        val enabled = !busy.value && product != null && qty > 0
        val modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp).height(50.dp)
        val shape = RoundedCornerShape(12.dp)
        Button(
            onClick = {
                stockInScreenSubmit(
                    product,
                    warehouse,
                    qty,
                    scope,
                    error,
                    unitCost,
                    container,
                    session,
                    tenantId,
                    busy,
                    note,
                    onDone,
                )
            },
            enabled = enabled,
            shape = shape,
            modifier = modifier,
        ) {
            if (busy.value) {
                // While busy, the label is replaced by an 18dp white spinner with a 2dp stroke, so
                // the button keeps its size.
                CircularProgressIndicator(Modifier.size(18.dp), Color.White, 2.dp)
            } else {
                // With qty 5 and unit "kg" the label reads "Receive 5 kg". With no product it
                // reads "Receive 5 units".
                val unit = product?.unit ?: "units"
                Text("Receive $qty $unit")
            }
        }
    }
}

/**
 * Checks the form, then receives the stock. The button's enabled state already requires a product
 * and a positive quantity, so these checks act as a second guard that explains what is missing.
 */
internal fun stockInScreenSubmit(
    product: StockRow?,
    warehouse: Warehouse,
    qty: Int,
    scope: CoroutineScope,
    error: MutableState<String?>,
    unitCost: Long,
    container: AppContainer,
    session: Session,
    tenantId: String,
    busy: MutableState<Boolean>,
    note: MutableState<String>,
    onDone: () -> Unit,
) {
    // A failed check sets the message and returns before anything is launched, so busy is never
    // set on these paths.
    if (product == null) {
        error.value = "Choose a product"; return
    }
    if (qty <= 0) {
        error.value = "Enter a quantity greater than zero"; return
    }
    // The coroutine is launched on Dispatchers.Main, so the writes to busy and error happen on the
    // main thread.
    scope.launch(Dispatchers.Main) {
        busy.value = true
        error.value = null
        // note.value is read here, when the coroutine runs, so the request carries the note as it
        // stands at submit time. unitCost is passed through unchanged as unitCostPaise.
        val result = container.catalog.receiveStock(
            StockInInput(
                productId = product.productId,
                warehouseId = warehouse.id,
                qty = qty,
                unitCostPaise = unitCost,
                note = note.value,
            ),
            session.userId,
            tenantId,
        )
        // onDone fires only on success. A failure message goes to the
        // dialog, with a fixed text when the exception has none. busy is
        // cleared on both paths.
        if (result.isSuccess) onDone()
        result.exceptionOrNull()?.let { error.value = it.message ?: "Could not receive stock" }
        busy.value = false
    }
}
