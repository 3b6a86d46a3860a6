/*
 * Maps the tenants table for Room, one row per business, where the unique index on code makes
 * inserting a second tenant with the same code fail.
 */
package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.raltalio.app.core.model.TenantStatus

/**
 * One row per business.
 */
@Entity(
    tableName = "tenants",
    indices = [Index("code", unique = true)],
)
/**
 * id is the primary key, and trialEndsAt is the only field that may be null.
 */
data class Tenant(
    @PrimaryKey val id: String,
    val name: String,
    val code: String,
    val ownerName: String,
    val phone: String,
    val email: String,
    val address: String,
    val gstin: String,
    val planCode: String,
    val status: TenantStatus,
    val createdAt: Long,
    val trialEndsAt: Long?,
)
