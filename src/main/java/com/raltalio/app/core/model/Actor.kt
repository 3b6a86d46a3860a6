package com.raltalio.app.core.model

/**
 * The user performing an operation. [tenantId] may be null.
 */
data class Actor(
    val id: String,
    val name: String,
    val role: UserRole,
    val tenantId: String?,
)
