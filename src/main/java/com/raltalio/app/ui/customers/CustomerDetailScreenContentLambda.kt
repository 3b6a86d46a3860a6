package com.raltalio.app.ui.customers

import androidx.compose.runtime.Composer
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session

/**
 * Recomposition callback that runs the customer detail content again with the captured arguments.
 */
class CustomerDetailScreenContentLambda(
    private val container: AppContainer,
    private val session: Session,
    private val customerId: String,
    private val onBack: () -> Unit,
    private val onAction: (ResponsiveAction) -> Unit,
    private val flags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Forwards the captured arguments unchanged, with the caller's composer and change bits,
        // so every rerun shows the same customer and callbacks.
        CustomerDetailScreenContent(container, session, customerId, onBack, onAction, flags, composer, changed)
    }
}
