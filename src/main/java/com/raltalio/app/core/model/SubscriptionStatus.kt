/*
 * Lists four subscription states, each paired with a display label.
 */
package com.raltalio.app.core.model

/** Subscription lifecycle. */
enum class SubscriptionStatus(val label: String) {
    TRIALING("Trialing"), ACTIVE("Active"), PAST_DUE("Past due"), CANCELLED("Cancelled"),
}
