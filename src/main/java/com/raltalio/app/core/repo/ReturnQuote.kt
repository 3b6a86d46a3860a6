/*
 * Holds a return's per-line quotes, paise totals and restock/damage counts; every field defaults
 * to zero or empty.
 */
package com.raltalio.app.core.repo

data class ReturnQuote(
    val lines: List<ReturnLineQuote> = emptyList(),
    val netPaise: Long = 0,
    val taxPaise: Long = 0,
    val totalPaise: Long = 0,
    val refundPaise: Long = 0,
    val restockQty: Int = 0,
    val damagedQty: Int = 0,
    val damageCostPaise: Long = 0,
    val refundablePaise: Long = 0,
)
