package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.raltalio.app.core.model.TopProduct
import kotlinx.coroutines.flow.Flow

/**
 * Status filters compare against the literal text 'DRAFT', 'CONFIRMED' and 'CANCELLED'. Renaming those
 * OrderStatus values or changing how status is stored breaks them without any error.
 */
@Dao
interface OrderDao {
    /**
     * Newest first; the Flow emits again whenever the orders table changes.
     */
    @Query("SELECT * FROM orders WHERE tenantId = :tenantId ORDER BY placedAt DESC")
    fun observeForTenant(tenantId: String): Flow<List<Order>>

    /** The [limit] newest orders of the tenant. */
    @Query("SELECT * FROM orders WHERE tenantId = :tenantId ORDER BY placedAt DESC LIMIT :limit")
    fun observeRecent(tenantId: String, limit: Int = 5): Flow<List<Order>>

    /** All order lines of a tenant. */
    @Query("SELECT * FROM order_items WHERE tenantId = :tenantId")
    fun observeAllItems(tenantId: String): Flow<List<OrderItem>>

    /**
     * Not filtered by tenant; customerId alone scopes the rows.
     */
    @Query("SELECT * FROM orders WHERE customerId = :customerId ORDER BY placedAt DESC")
    fun observeForCustomer(customerId: String): Flow<List<Order>>

    /**
     * Primary-key lookup; emits null while no row has this id.
     */
    @Query("SELECT * FROM orders WHERE id = :id LIMIT 1")
    fun observeById(id: String): Flow<Order?>

    @Query("SELECT * FROM orders WHERE id = :id LIMIT 1")
    suspend fun byId(id: String): Order?

    /** Count of the tenant's pending (draft or confirmed, not yet delivered) orders. */
    @Query("SELECT COUNT(*) FROM orders WHERE tenantId = :tenantId AND status IN ('DRAFT', 'CONFIRMED')")
    fun observePendingCount(tenantId: String): Flow<Int>

    /** Count of non-cancelled orders placed at/after [since]. */
    @Query("SELECT COUNT(*) FROM orders WHERE tenantId = :tenantId AND placedAt >= :since AND status != 'CANCELLED'")
    fun observeCountSince(tenantId: String, since: Long): Flow<Int>

    /** placedAt/totalPaise of non-cancelled orders at/after [since]. */
    @Query("SELECT placedAt AS at, totalPaise FROM orders WHERE tenantId = :tenantId AND placedAt >= :since AND status != 'CANCELLED'")
    fun observeSalePoints(tenantId: String, since: Long): Flow<List<OrderSalePoint>>

    /** The [limit] best-selling products of non-cancelled orders placed at/after [since]. */
    @Query(
        "SELECT oi.productId AS productId, oi.productName AS name, SUM(oi.qty) AS qty, " +
            "SUM(oi.lineTotalPaise) AS revenuePaise FROM order_items oi " +
            "JOIN orders o ON o.id = oi.orderId " +
            "WHERE oi.tenantId = :tenantId AND o.placedAt >= :since AND o.status != 'CANCELLED' " +
            "GROUP BY oi.productId ORDER BY revenuePaise DESC LIMIT :limit"
    )
    /**
     * Grouped by productId only, so productName comes from one arbitrary line when snapshots
     * differ. Ties on revenuePaise have no set order.
     */
    fun observeTopProducts(tenantId: String, since: Long, limit: Int = 5): Flow<List<TopProduct>>

    /** One-shot count of non-cancelled orders placed at/after [since]. */
    @Query("SELECT COUNT(*) FROM orders WHERE tenantId = :tenantId AND placedAt >= :since AND status != 'CANCELLED'")
    suspend fun countSince(tenantId: String, since: Long): Int

    /**
     * Counts every non-cancelled order of the tenant, whatever its date.
     */
    @Query("SELECT COUNT(*) FROM orders WHERE tenantId = :tenantId AND status != 'CANCELLED'")
    suspend fun count(tenantId: String): Int

    /**
     * No ORDER BY, so line order is unspecified.
     */
    @Query("SELECT * FROM order_items WHERE orderId = :orderId")
    fun observeItems(orderId: String): Flow<List<OrderItem>>

    @Query("SELECT * FROM order_items WHERE orderId = :orderId")
    suspend fun items(orderId: String): List<OrderItem>

    /** Rename the product snapshot of one order's lines for [productId] in place. */
    @Query("UPDATE order_items SET productName = :name WHERE orderId = :orderId AND productId = :productId")
    suspend fun renameItem(orderId: String, productId: String, name: String)

    /** Rename every snapshot of this product across all of the tenant's orders. */
    @Query("UPDATE order_items SET productName = :name WHERE tenantId = :tenantId AND productId = :productId")
    suspend fun renameItemForProduct(tenantId: String, productId: String, name: String)

    /**
     * A duplicate id throws a constraint exception instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(order: Order)

    /**
     * Runs in one transaction, so one duplicate id leaves the whole list unwritten.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertItems(items: List<OrderItem>)

    /**
     * Matches on id; if no row has that id, nothing changes and no error is raised.
     */
    @Update
    suspend fun update(order: Order)
}
