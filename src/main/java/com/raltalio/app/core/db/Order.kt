/*
 * Room entity for the orders table; OrderDao filters its rows by tenantId or customerId, sorts
 * them by placedAt and compares status as text.
 */
package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.PaymentMode

/**
 * Every money field is a Long count of paise; confirmedAt, deliveredAt and salesRepId may be null.
 */
@Entity(tableName = "orders")
data class Order(
    @PrimaryKey val id: String,
    val tenantId: String,
    val orderNo: String,
    val customerId: String,
    val customerNameSnapshot: String,
    val warehouseId: String,
    val status: OrderStatus,
    val subtotalPaise: Long,
    val discountPaise: Long,
    val taxPaise: Long,
    val totalPaise: Long,
    val paidPaise: Long,
    val paymentMode: PaymentMode,
    val placedAt: Long,
    val confirmedAt: Long?,
    val deliveredAt: Long?,
    val salesRepId: String?,
    val salesRepName: String,
    val note: String,
)
