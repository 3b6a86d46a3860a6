package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Target + commission profile for one team member.
 */
@Entity(tableName = "sr_profiles")
data class SrProfile(
    @PrimaryKey val userId: String,
    val tenantId: String,
    val targetPaise: Long,
    val commissionBps: Int,
    val routes: String,
    val active: Boolean,
    val updatedAt: Long,
)
