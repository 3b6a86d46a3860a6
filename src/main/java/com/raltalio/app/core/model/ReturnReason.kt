package com.raltalio.app.core.model

/** Why a line is being returned. */
enum class ReturnReason(val label: String) {
    /**
     * Reordering these constants changes their ordinal values and natural sort order.
     */
    DAMAGED("Damaged / broken"),
    EXPIRED("Expired / near expiry"),
    WRONG_ITEM("Wrong item delivered"),
    NOT_DELIVERED("Not delivered / refused"),
    OTHER("Other"),
}
