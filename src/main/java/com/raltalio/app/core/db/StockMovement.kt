package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raltalio.app.core.model.MovementType

/**
 * One stock ledger entry.
 */
@Entity(tableName = "stock_movements")
data class StockMovement(
    @PrimaryKey val id: String,
    val tenantId: String,
    val productId: String,
    val warehouseId: String,
    val type: MovementType,
    /** Positive = in, negative = out. */
    val qtyDelta: Int,
    val unitCostPaise: Long?,
    val refType: String?,
    val refId: String?,
    val note: String,
    val createdAt: Long,
    val createdBy: String,
)
