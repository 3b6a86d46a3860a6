package com.raltalio.app.core.model

/**
 * The tenant lifecycle status.
 */
enum class TenantStatus(val label: String) {
    /**
     * Session.tenantStatus is nullable, so a session may carry none of these.
     */
    TRIAL("Trial"),
    ACTIVE("Active"),
    SUSPENDED("Suspended"),
}
