/*
 * Holds one stock-in entry: product, warehouse, quantity, unit cost in paise and a note.
 */
package com.raltalio.app.core.repo

data class StockInInput(
    val productId: String,
    val warehouseId: String,
    val qty: Int,
    val unitCostPaise: Long,
    val note: String,
)
