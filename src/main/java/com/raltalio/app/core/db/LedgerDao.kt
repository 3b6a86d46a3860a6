package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Balances live only in balanceAfterPaise on each row, so queries find the newest row rather than
 * summing debits and credits.
 */
@Dao
interface LedgerDao {
    /**
     * A duplicate id throws, so an entry is never silently overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entry: LedgerEntry)

    /** Head of a customer's chain: the entry carrying the current balance. */
    @Query("SELECT * FROM customer_ledger WHERE customerId = :customerId " +
        "ORDER BY createdAt DESC LIMIT 1")
    /**
     * If two entries share the newest createdAt, SQLite may return either one.
     */
    suspend fun latest(customerId: String): LedgerEntry?

    @Query("SELECT * FROM customer_ledger WHERE customerId = :customerId " +
        "ORDER BY createdAt DESC")
    fun observeForCustomer(customerId: String): Flow<List<LedgerEntry>>

    /** Tenant-wide outstanding = sum of each customer's head balance. */
    @Query("""
        SELECT SUM(l1.balanceAfterPaise) FROM customer_ledger l1
        INNER JOIN (
            SELECT customerId, MAX(createdAt) AS ts FROM customer_ledger
            WHERE tenantId = :tenantId GROUP BY customerId
        ) l2 ON l1.customerId = l2.customerId AND l1.createdAt = l2.ts
        WHERE l1.tenantId = :tenantId
    """)
    /**
     * Null when the tenant has no entries, since SUM over no rows is NULL. Two entries with the
     * same max createdAt both join, counting that customer twice.
     */
    fun observeOutstanding(tenantId: String): Flow<Long?>

    /** Collections since [since] (money that came in). */
    @Query("SELECT SUM(creditPaise) FROM customer_ledger " +
        "WHERE tenantId = :tenantId AND type = 'PAYMENT' AND createdAt >= :since")
    /**
     * Null, not 0, when nothing was collected since [since].
     */
    fun observeCollectionsSince(tenantId: String, since: Long): Flow<Long?>

    @Query("SELECT * FROM customer_ledger WHERE tenantId = :tenantId " +
        "ORDER BY createdAt DESC LIMIT 20")
    /**
     * Always at most the 20 newest entries.
     */
    fun observeRecentForTenant(tenantId: String): Flow<List<LedgerEntry>>

    /** Removes every ledger entry of a reference (bill). */
    @Query("DELETE FROM customer_ledger WHERE refId = :refId")
    suspend fun deleteForRef(refId: String)

    /** All ledger entries for a reference (bill), oldest first. */
    @Query("SELECT * FROM customer_ledger WHERE refId = :refId ORDER BY createdAt")
    suspend fun forRef(refId: String): List<LedgerEntry>
}
