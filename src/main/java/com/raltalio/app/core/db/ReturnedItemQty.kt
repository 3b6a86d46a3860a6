package com.raltalio.app.core.db

/**
 * Quantity already returned against an order item.
 */
data class ReturnedItemQty(val orderItemId: String, val qty: Int)
