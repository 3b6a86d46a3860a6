/*
 * Names the subscription plans that Entitlements.planCode holds, each paired with a display label.
 */
package com.raltalio.app.core.model

/** Subscription plan code. */
enum class PlanCode(val label: String) {
    STARTER("Starter"), GROWTH("Growth"), SCALE("Scale");
}
