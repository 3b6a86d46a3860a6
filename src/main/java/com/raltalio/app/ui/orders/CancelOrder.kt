/*
 * Cancels an order through the sales service, flagging busy during the call and storing any
 * failure message in caller-held state.
 */
package com.raltalio.app.ui.orders

import androidx.compose.runtime.MutableState
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.asActor

internal suspend fun cancelOrder(
    container: AppContainer,
    tenantId: String,
    orderId: String,
    session: Session,
    busy: MutableState<Boolean>,
    error: MutableState<String?>
) {
    busy.value = true
    val result = container.sales.cancelOrder(tenantId, orderId, session.asActor())
    busy.value = false
    // Success leaves the error state as it was; a failure with a null message gets the fixed
    // fallback text.
    result.onFailure { error.value = it.message ?: "Could not cancel order" }
}
