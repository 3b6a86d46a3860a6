package com.raltalio.app.core.model

/** Price totals in paise. */
data class PriceTotals(
    val subtotalPaise: Long,
    val discountPaise: Long,
    val taxPaise: Long,
    val totalPaise: Long,
)
