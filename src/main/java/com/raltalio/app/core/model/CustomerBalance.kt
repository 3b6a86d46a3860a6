package com.raltalio.app.core.model

/** Customer outstanding balance (paise). */
data class CustomerBalance(
    val customerId: String,
    val name: String,
    val contactName: String,
    val phone: String,
    val route: String,
    val creditLimitPaise: Long,
    val outstandingPaise: Long,
    val active: Boolean,
)
