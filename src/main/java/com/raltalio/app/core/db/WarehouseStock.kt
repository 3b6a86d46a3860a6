package com.raltalio.app.core.db

/** One line of a per-warehouse stock breakdown. */
data class WarehouseStock(
    val warehouseId: String,
    val warehouseName: String,
    val qty: Int,
)
