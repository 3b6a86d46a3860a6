/*
 * Defines the Room row for one returned line of an order, linked by ids to its return, order,
 * order item, tenant and product, with quantities and paise amounts.
 */
package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each linking id column gets its own index, so queries filtering by any one of them avoid a full
 * table scan.
 */
@Entity(
    tableName = "return_items",
    indices = [Index("returnId"), Index("orderId"), Index("orderItemId"), Index("tenantId"), Index("productId")],
)
/**
 * Money fields hold whole paise as Long.
 */
data class ReturnItem(
    @PrimaryKey val id: String,
    val returnId: String,
    val orderId: String,
    val orderItemId: String,
    val tenantId: String,
    val productId: String,
    val productName: String,
    val sku: String,
    val qty: Int,
    val restockQty: Int,
    val damagedQty: Int,
    val unitPricePaise: Long,
    val taxPercent: Int,
    val creditPaise: Long,
)
