package com.raltalio.app.core.model

/** The signed-in actor. */
data class Session(
    val userId: String,
    val tenantId: String?,
    val userName: String,
    val phone: String,
    val role: UserRole,
    val tenantName: String,
    val tenantCode: String,
    val planCode: PlanCode?,
    val tenantStatus: TenantStatus?,
    val trialEndsAt: Long?,
) {
    /**
     * Decided by role alone, independent of whether tenantId is set.
     */
    val isPlatformAdmin get() = role == UserRole.PLATFORM_ADMIN
    /** True when the session belongs to a tenant. */
    val tenantScoped get() = tenantId != null
}
