package com.raltalio.app.core.db

/**
 * Credit already issued against an order item by past returns.
 */
data class ReturnedItemCredit(val orderItemId: String, val creditPaise: Long)
