/*
 * One row of the customers table, keyed by a String id and tied to a tenant through tenantId.
 * Credit limit and opening balance are Long integers.
 */
package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "customers")
data class Customer(
    @PrimaryKey val id: String,
    val tenantId: String,
    val name: String,
    val contactName: String,
    val phone: String,
    val email: String,
    val address: String,
    val route: String,
    val gstin: String,
    val creditLimitPaise: Long,
    val openingBalancePaise: Long,
    val active: Boolean,
    val createdAt: Long,
)
