package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The pricing plans. */
@Entity(tableName = "plans")
data class Plan(
    @PrimaryKey val code: String,
    val name: String,
    val tagline: String,
    val priceMonthlyPaise: Long,
    val maxUsers: Int,
    val maxProducts: Int,
    val maxOrdersPerMonth: Int,
    val maxWarehouses: Int,
    val features: String,
    val sortOrder: Int,
)
