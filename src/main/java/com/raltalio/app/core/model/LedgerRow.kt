package com.raltalio.app.core.model

/** One row of a counterparty ledger. */
data class LedgerRow(
    val id: String,
    val type: LedgerType,
    val refId: String?,         // nullable
    val debitPaise: Long,
    val creditPaise: Long,
    val balanceAfterPaise: Long,
    val note: String,
    val createdAt: Long,
)
