package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.raltalio.app.core.model.LedgerType

/**
 * Customer ledger. Each row carries the balance AFTER that event, so the
 * current outstanding = balance of the latest row.
 */
@Entity(
    tableName = "customer_ledger",
    indices = [Index("customerId", "createdAt"), Index("tenantId", "createdAt")],
)
/**
 * Amounts are in paise. Balance after 5000 outstanding plus a 2000 debit is 7000; a 3000 credit
 * then gives 4000. Deleting rows leaves later rows' balances unchanged.
 */
data class LedgerEntry(
    @PrimaryKey val id: String,
    val tenantId: String,
    val customerId: String,
    val type: LedgerType,
    val refId: String?,          // referenced bill id, if any
    val debitPaise: Long,        // increases outstanding
    val creditPaise: Long,       // decreases outstanding
    val balanceAfterPaise: Long,
    val note: String,
    val createdAt: Long,
    val createdBy: String,
)
