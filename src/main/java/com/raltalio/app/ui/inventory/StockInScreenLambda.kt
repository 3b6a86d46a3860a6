package com.raltalio.app.ui.inventory

import androidx.compose.runtime.Composer
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session

/** Forwards the captured arguments and the composer to the screen body. */
internal class StockInScreenLambda(
    private val container: AppContainer,
    private val session: Session,
    private val tenantId: String,
    private val onDone: () -> Unit,
    private val onClose: () -> Unit,
    private val quantity: Int,
) : (Composer, Int) -> Unit {
    /**
     * Arguments go to stockInScreenLambdaBody in its parameter order, captured values first, then
     * the composer and i unchanged.
     */
    override fun invoke(composer: Composer, i: Int) {
        stockInScreenLambdaBody(
            container,
            session,
            tenantId,
            onDone,
            onClose,
            quantity,
            composer,
            i,
        )
    }
}
