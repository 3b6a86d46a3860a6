package com.raltalio.app.core.repo

/** A cart line in order creation input. */
data class CartLineInput(
    val productId: String,
    val qty: Int,
    /** Per-line manual discount in percent. */
    val discountPercent: Int = 0,
)
