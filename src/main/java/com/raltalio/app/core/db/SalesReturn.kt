/*
 * Room entity for one sales return per row in the returns table, linking an order, customer and
 * warehouse, with money amounts in paise.
 */
package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.raltalio.app.core.model.ReturnReason
import com.raltalio.app.core.model.ReturnSettlement

/**
 * The tenantId-createdAt composite index serves per-tenant time-range lookups; the other indexes
 * serve lookups by order or customer.
 */
@Entity(
    tableName = "returns",
    indices = [Index("tenantId", "createdAt"), Index("orderId"), Index("customerId")],
)
/**
 * Money fields are whole paise in Long; orderNo and customerNameSnapshot sit beside their ids.
 */
data class SalesReturn(
    @PrimaryKey val id: String, val tenantId: String,
    val returnNo: String,
    val orderId: String, val orderNo: String,
    val customerId: String,
    val customerNameSnapshot: String,
    val warehouseId: String,
    val reason: ReturnReason,
    val settlement: ReturnSettlement, val note: String,
    val netPaise: Long, val taxPaise: Long,
    val totalPaise: Long, val refundPaise: Long,
    val restockQty: Int, val damagedQty: Int,
    val damageCostPaise: Long,
    val createdAt: Long, val createdBy: String,
    val createdByName: String
)
