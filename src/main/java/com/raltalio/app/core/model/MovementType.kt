package com.raltalio.app.core.model

/** Stock movement reason; [inbound] tells whether it adds stock. */
enum class MovementType(val label: String, val inbound: Boolean) {
    OPENING("Opening stock", true),
    PURCHASE("Purchase", true),
    SALE("Sale", false),
    RETURN("Return", true),
    DAMAGE("Damaged stock", false),
    /**
     * ADJUSTMENT is flagged inbound, so by this flag alone it counts as adding stock.
     */
    ADJUSTMENT("Adjustment", true),
    TRANSFER_IN("Transfer in", true),
    TRANSFER_OUT("Transfer out", false),
}
