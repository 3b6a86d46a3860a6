package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A physical warehouse / stock location.
 */
@Entity(
    tableName = "warehouse",
    indices = [Index("tenantId"), Index("tenantId", "name", unique = true)],
)
/**
 * Names are unique within one tenant but may repeat across tenants.
 */
data class Warehouse(
    @PrimaryKey val id: String,
    val tenantId: String,
    val name: String,
    /** Short code, e.g. "WH1". */
    val code: String,
    /** Address / notes. */
    val address: String,
    /** true = the tenant's default warehouse. */
    val isDefault: Boolean,
    val active: Boolean,
)
