/*
 * Carries one line as Pricing.price builds it: quantity, unit price, and the base, discount, tax
 * and total amounts in paise.
 */
package com.raltalio.app.core.model

data class PricedLine(
    val productId: String,
    val qty: Int,
    val unitPricePaise: Long,
    val basePaise: Long,
    val discountPercent: Int,
    val discountPaise: Long,
    val taxPercent: Int,
    val taxPaise: Long,
    val lineTotalPaise: Long,
)
