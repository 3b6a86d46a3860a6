package com.raltalio.app.core.db

import androidx.room.Entity

/**
 * A product's quantity at one warehouse. Quantities live in whole units.
 * Composite key: (productId, warehouseId).
 */
@Entity(tableName = "stock_items", primaryKeys = ["productId", "warehouseId"])
data class StockItem(
    val productId: String,
    val warehouseId: String,
    val tenantId: String,
    val qty: Int,
    val updatedAt: Long,
)
