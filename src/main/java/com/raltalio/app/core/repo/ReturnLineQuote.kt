package com.raltalio.app.core.repo

/** One priced line of a return quote. */
data class ReturnLineQuote(
    val orderItemId: String,
    val productId: String,
    val productName: String,
    val sku: String,
    val unitPricePaise: Long,
    val taxPercent: Int,
    val qty: Int,
    val restockQty: Int,
    val damagedQty: Int,
    val netPaise: Long,
    val taxPaise: Long,
    val creditPaise: Long,
)
