package com.raltalio.app.core.repo

/** Editable customer fields. */
data class CustomerInput(
    val name: String,
    val contactName: String,
    val phone: String,
    val email: String,
    val address: String,
    val route: String,
    val gstin: String,
    val creditLimitPaise: Long,
    val openingBalancePaise: Long,
    val active: Boolean,
)
