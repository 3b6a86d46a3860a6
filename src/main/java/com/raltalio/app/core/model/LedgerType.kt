package com.raltalio.app.core.model

/** Kind of a ledger entry. */
enum class LedgerType(val label: String) {
    OPENING("Opening balance"),
    INVOICE("Invoice"),
    PAYMENT("Payment"),
    CREDIT_NOTE("Credit note"),
    /**
     * This ADJUSTMENT is separate from the MovementType constant of the same name.
     */
    ADJUSTMENT("Adjustment"),
}
