/*
 * Reads and writes sales returns through Room: a SalesReturn header in sales_returns and its
 * ReturnItem lines in return_items, linked by returnId. Headers and lines are stored by two
 * separate calls, insert and insertItems. Flow queries re-emit when Room sees their tables change,
 * while suspend queries read once. The per-line aggregates join each item to its header to filter
 * by order or tenant, then group by orderItemId; in creditedByItem, lines of 2 RESALEABLE and 1
 * DAMAGED for one orderItemId give creditedQty 2, damagedQty 1 and returnedQty 3.
 */
package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ReturnDao {

    /**
     * With REPLACE, inserting a return whose id is already stored removes that row and writes this
     * one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(document: SalesReturn)

    /**
     * All lines go in one call, and any line whose key is already stored is replaced rather than
     * failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<ReturnItem>)

    @Query("SELECT * FROM sales_returns WHERE tenantId = :tenantId ORDER BY createdAt DESC")
    fun observeForTenant(tenantId: String): Flow<List<SalesReturn>>

    /**
     * Filters on orderId alone, with no tenant condition, newest first.
     */
    @Query("SELECT * FROM sales_returns WHERE orderId = :orderId ORDER BY createdAt DESC")
    fun observeForOrder(orderId: String): Flow<List<SalesReturn>>

    @Query("SELECT * FROM sales_returns WHERE customerId = :customerId ORDER BY createdAt DESC")
    fun observeForCustomer(customerId: String): Flow<List<SalesReturn>>

    /**
     * When callers omit the limit it defaults to 3, giving the three newest returns, or fewer if
     * the tenant has fewer.
     */
    @Query("SELECT * FROM sales_returns WHERE tenantId = :tenantId ORDER BY createdAt DESC LIMIT :limit")
    fun observeRecent(tenantId: String, limit: Int = 3): Flow<List<SalesReturn>>

    /** Live total value credited back to customers since [since]. */
    @Query("SELECT COALESCE(SUM(refundTotalPaise), 0) FROM sales_returns WHERE tenantId = :tenantId AND createdAt >= :since")
    fun observeCreditedSince(tenantId: String, since: Long): Flow<Long>

    /** Refunded totals per order. */
    @Query("SELECT orderId, SUM(refundTotalPaise) AS credited FROM sales_returns WHERE tenantId = :tenantId GROUP BY orderId")
    fun observeCreditedByOrder(tenantId: String): Flow<List<OrderCredit>>

    /** Total quantity returned per line item on an order (one-shot). */
    @Query("SELECT r.orderItemId AS orderItemId, SUM(r.returnQty) AS returnedQty FROM return_items r JOIN sales_returns s ON s.id = r.returnId WHERE s.orderId = :orderId GROUP BY r.orderItemId")
    suspend fun returnedByItem(orderId: String): List<ReturnedItemQty>

    /** One-shot credit rows per line item on an order. */
    @Query("SELECT r.orderItemId AS orderItemId, SUM(CASE WHEN r.condition = 'RESALEABLE' THEN r.returnQty ELSE 0 END) AS creditedQty, SUM(CASE WHEN r.condition = 'RESALEABLE' THEN r.lineTotalPaise ELSE 0 END) AS creditValuePaise, SUM(CASE WHEN r.condition = 'DAMAGED' THEN r.returnQty ELSE 0 END) AS damagedQty, SUM(r.returnQty) AS returnedQty FROM return_items r JOIN sales_returns s ON s.id = r.returnId WHERE s.orderId = :orderId GROUP BY r.orderItemId")
    suspend fun creditedByItem(orderId: String): List<ReturnedItemCredit>

    /** Total quantity returned per order line item across a tenant's returns. */
    @Query("SELECT r.orderItemId AS orderItemId, SUM(r.returnQty) AS returnedQty FROM return_items r JOIN sales_returns s ON s.id = r.returnId WHERE s.tenantId = :tenantId GROUP BY r.orderItemId")
    fun observeReturnedByItem(tenantId: String): Flow<List<ReturnedItemQty>>

    /** Same as [observeReturnedByItem] but scoped to one order. */
    @Query("SELECT r.orderItemId AS orderItemId, SUM(r.returnQty) AS returnedQty FROM return_items r JOIN sales_returns s ON s.id = r.returnId WHERE s.orderId = :orderId GROUP BY r.orderItemId")
    fun observeReturnedByItemForOrder(orderId: String): Flow<List<ReturnedItemQty>>

    /**
     * productId breaks ties between lines with the same product name, so the order stays the same
     * between reads.
     */
    @Query("SELECT * FROM return_items WHERE returnId = :returnId ORDER BY productName ASC, productId ASC")
    suspend fun items(returnId: String): List<ReturnItem>

    @Query("SELECT * FROM return_items WHERE returnId = :returnId ORDER BY productName ASC, productId ASC")
    fun observeItems(returnId: String): Flow<List<ReturnItem>>

    /**
     * Emits null while no return with this id exists.
     */
    @Query("SELECT * FROM sales_returns WHERE id = :id")
    fun observeById(id: String): Flow<SalesReturn?>

    @Query("SELECT * FROM sales_returns WHERE id = :id")
    suspend fun byId(id: String): SalesReturn?

    @Query("SELECT COUNT(*) FROM sales_returns WHERE tenantId = :tenantId")
    suspend fun count(tenantId: String): Int
}
