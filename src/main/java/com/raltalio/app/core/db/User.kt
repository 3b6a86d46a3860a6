package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raltalio.app.core.model.UserRole

/**
 * PINs are stored salted + hashed, never in plaintext.
 */
@Entity(
    tableName = "users",
)
/**
 * A user with a null tenantId never matches the per-tenant users count in the console overview,
 * which filters on tenantId.
 */
data class User(
    @PrimaryKey val id: String,
    val tenantId: String?,
    val name: String,
    val phone: String,
    val email: String,
    val role: UserRole,
    val pinHash: String,
    val pinSalt: String,
    val active: Boolean,
    val createdAt: Long,
    val lastLoginAt: Long?,
    /** Consecutive wrong-PIN attempts. */
    val failedPinAttempts: Int = 0,
    /** Epoch millis until which sign-in is locked (null = not locked). */
    val lockedUntil: Long? = null,
)
