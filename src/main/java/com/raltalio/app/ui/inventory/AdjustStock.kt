package com.raltalio.app.ui.inventory

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session

internal suspend fun adjustStock(
    container: AppContainer,
    productId: String,
    warehouseId: String,
    newQty: Int,
    reason: String,
    session: Session,
    tenantId: String,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    showAdjust: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
) {
    // Both outcomes reset busy, so the flag is set only while the call runs.
    busy.value = true
    container.catalog.adjustStock(
        productId = productId,
        warehouseId = warehouseId,
        newQty = newQty,
        reason = reason,
        actorId = session.userId,
        tenantId = tenantId,
    ).onSuccess {
        busy.value = false
        // The adjust dialog closes only on success; on failure it stays open and shows the error.
        showAdjust.value = false
    }.onFailure {
        busy.value = false
        // Falls back to a fixed message when the exception carries none.
        error.value = it.message ?: "Could not adjust stock"
    }
}
