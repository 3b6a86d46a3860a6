package com.raltalio.app.core.model

/** How a return is settled back to the customer. */
enum class ReturnSettlement(val label: String) {
    /**
     * Reordering these constants changes their ordinal values and natural sort order.
     */
    ACCOUNT_CREDIT("Credit to account"),
    CASH_REFUND("Cash refund"),
}
