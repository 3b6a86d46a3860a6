/*
 * Gathers a new order's customer, warehouse and cart lines with payment details; the amount
 * received defaults to zero paise.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.model.PaymentMode

data class CreateOrderInput(
    val customerId: String,
    val warehouseId: String,
    val lines: List<CartLineInput>,
    val paymentMode: PaymentMode,
    val note: String,
    val confirmNow: Boolean,
    /** Amount received now, in paise. */
    val amountReceivedPaise: Long = 0L,
)
