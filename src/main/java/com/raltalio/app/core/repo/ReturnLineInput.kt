package com.raltalio.app.core.repo

/** One line on a return: how many came back, and how many of those were damaged. */
data class ReturnLineInput(
    val orderItemId: String,
    val qty: Int,
    val damagedQty: Int = 0,
)
