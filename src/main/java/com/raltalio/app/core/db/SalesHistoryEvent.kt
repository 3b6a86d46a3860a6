package com.raltalio.app.core.db

import com.raltalio.app.core.model.LedgerType

/**
 * refId is nullable, so an event need not reference another record.
 */
data class Event(
    val customerId: String, val at: Long, val type: LedgerType, val refId: String?,
    val debit: Long, val credit: Long, val note: String
)
