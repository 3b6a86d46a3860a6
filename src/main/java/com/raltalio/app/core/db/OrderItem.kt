/*
 * Room entity for order_items rows, linked to orders by orderId and carrying tenantId so OrderDao
 * can read and rename lines per tenant.
 */
package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "order_items")
data class OrderItem(
    @PrimaryKey val id: String,
    val orderId: String,
    val tenantId: String,
    val productId: String,
    val productName: String,
    val sku: String,
    val qty: Int,
    val unitPricePaise: Long,
    val discountPaise: Long,
    val taxPercent: Int,
    val lineTotalPaise: Long,
)
