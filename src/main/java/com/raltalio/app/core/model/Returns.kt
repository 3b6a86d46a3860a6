package com.raltalio.app.core.model

/** Pure return math, shared so the rupee credit is computed one way everywhere. */
object Returns {

    /**
     * The credit a return line entitles the outlet to. A return that takes everything still left
     * on the line credits whatever of [lineTotalPaise] has not been credited yet (never below zero),
     * so the line credits exactly its invoice total; a partial quantity credits its pro-rata share,
     * rounded half-up.
     */
    fun creditFor(
        lineTotalPaise: Long,
        originalQty: Int,
        previouslyReturnedQty: Int,
        returnQty: Int,
        alreadyCreditedPaise: Long,
    ): Long {
        require(originalQty > 0) { "A return line needs a positive original quantity" }
        require(previouslyReturnedQty >= 0) { "Previously returned quantity can't be negative" }
        require(returnQty >= 0) { "Return quantity can't be negative" }
        // Checked as a sum so that repeated partial returns can never exceed the original
        // quantity.
        require(previouslyReturnedQty + returnQty <= originalQty) {
            "Return quantity exceeds the quantity left on the invoice"
        }
        if (returnQty == 0) return 0L

        // Example: a total of 1000 over 3 units. Returning one unit at a time credits 333, then
        // 333, then 1000 − 666 = 334.
        val remaining = originalQty - previouslyReturnedQty
        return if (returnQty == remaining) {
            // The rest of the line — absorb the rounding drift so the line credits exactly its
            // invoice total and never more.
            (lineTotalPaise - alreadyCreditedPaise).coerceAtLeast(0L)
        } else {
            (lineTotalPaise * returnQty + originalQty / 2) / originalQty
        }
    }

    /** The GST reversed, for information on the return note. */
    fun taxPortion(lineTaxPaise: Long, originalQty: Int, returnQty: Int): Long {
        require(originalQty > 0) { "A return line needs a positive original quantity" }
        // Each call rounds on its own with no drift absorption, so tax shares across several
        // returns may not add up to lineTaxPaise.
        return if (lineTaxPaise <= 0L || returnQty <= 0) 0L
        else (lineTaxPaise * returnQty + originalQty / 2) / originalQty
    }
}
