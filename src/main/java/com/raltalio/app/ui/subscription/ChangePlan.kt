/*
 * Switches a tenant to another plan while updating Compose state: busy stays true during the call,
 * and busy and pendingPlan are reset on both return paths.
 */
package com.raltalio.app.ui.subscription

import androidx.compose.runtime.MutableState
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.Plan
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.asActor

internal suspend fun changePlan(
    container: AppContainer,
    tenantId: String,
    session: Session,
    busy: MutableState<Boolean>,
    plan: Plan,
    error: MutableState<String?>,
    pendingPlan: MutableState<Plan?>,
) {
    busy.value = true
    // valueOf throws on an unmatched name, so runCatching turns that into null and the function
    // returns early.
    val code = runCatching { PlanCode.valueOf(plan.code) }.getOrNull()
    if (code == null) {
        error.value = "Unknown plan"
        busy.value = false
        pendingPlan.value = null
        return
    }
    // Success leaves error unchanged.
    container.saas.changePlan(tenantId, code, session.asActor())
        .onFailure { error.value = it.message ?: "Could not change plan" }
    busy.value = false
    pendingPlan.value = null
}
