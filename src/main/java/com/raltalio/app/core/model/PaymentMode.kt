/*
 * Lists the ways a payment can be made, each with its display label.
 */
package com.raltalio.app.core.model

enum class PaymentMode(val label: String) {
    CREDIT("On credit"),
    CASH("Cash"),
    BKASH("bKash"),
    NAGAD("Nagad"),
    BANK("Bank transfer"),
}
