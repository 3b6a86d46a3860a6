/*
 * Carries a sign-in account with its tenant details and derives a one-line subtitle from the
 * platform flag, tenant code and role.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.UserRole

/** A sign-in account with the tenant it belongs to. */
data class AccountSummary(
    val userId: String,
    val name: String,
    val phone: String,
    val role: UserRole,
    val tenantId: String?,
    val tenantName: String,
    val tenantCode: String,
    val tenantStatus: TenantStatus?,
    val isPlatform: Boolean,
) {
    val subtitle: String
        get() = when {
            isPlatform -> "Platform console"
            // A blank code drops the separator, so OWNER gives "Owner" rather than "Owner · ".
            tenantCode.isBlank() -> role.label
            else -> "${role.label} · $tenantCode"
        }
}
