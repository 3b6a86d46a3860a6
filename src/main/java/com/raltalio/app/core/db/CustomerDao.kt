package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.raltalio.app.core.model.CustomerBalance
import kotlinx.coroutines.flow.Flow

/**
 * Every write here is keyed by the primary key id; tenant filtering only applies to the reads
 * below.
 */
@Dao
interface CustomerDao {
    /**
     * A duplicate id throws instead of replacing the existing customer.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(customer: Customer)

    @Update
    suspend fun update(customer: Customer)

    @Query("SELECT * FROM customers WHERE id = :id")
    suspend fun byId(id: String): Customer?

    @Query("SELECT * FROM customers WHERE id = :id")
    fun observeById(id: String): Flow<Customer?>

    /**
     * Includes inactive customers, unlike activeList and the active counts.
     */
    @Query("SELECT * FROM customers WHERE tenantId = :tenantId ORDER BY name")
    fun observeAll(tenantId: String): Flow<List<Customer>>

    @Query("SELECT * FROM customers WHERE tenantId = :tenantId AND active = 1 ORDER BY name")
    suspend fun activeList(tenantId: String): List<Customer>

    @Query("SELECT COUNT(*) FROM customers WHERE tenantId = :tenantId AND active = 1")
    fun observeActiveCount(tenantId: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM customers WHERE tenantId = :tenantId AND active = 1")
    suspend fun activeCount(tenantId: String): Int

    /**
     * All customers with their current outstanding in one shot — the balance of the head of
     * each customer's ledger chain, or the opening balance while the chain is empty.
     */
    @Query("SELECT id AS customerId, name, contactName, phone, route, creditLimitPaise, " +
        "COALESCE((SELECT l.balanceAfterPaise FROM customer_ledger l WHERE l.customerId = customers.id " +
        "ORDER BY l.createdAt DESC LIMIT 1), openingBalancePaise) AS outstandingPaise, active FROM customers " +
        "WHERE tenantId = :tenantId ORDER BY outstandingPaise DESC, name")
    /**
     * Highest outstanding first, ties broken by name.
     */
    fun observeBalances(tenantId: String): Flow<List<CustomerBalance>>

    /** Outstanding for one customer = the head of its ledger chain. */
    @Query("SELECT balanceAfterPaise FROM customer_ledger " +
        "WHERE customerId = :customerId ORDER BY createdAt DESC LIMIT 1")
    /**
     * Null while the customer has no ledger entry; createdAt ties pick an arbitrary row.
     */
    suspend fun outstanding(customerId: String): Long?
}
