package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raltalio.app.core.model.SubscriptionStatus

/**
 * A tenant plan subscription.
 */
@Entity(tableName = "subscriptions")
data class Subscription(
    @PrimaryKey val id: String,
    val tenantId: String,
    val planCode: String,
    val status: SubscriptionStatus,
    val startedAt: Long,
    val renewsAt: Long,
    val seats: Int,
    val pricePaise: Long,
)
