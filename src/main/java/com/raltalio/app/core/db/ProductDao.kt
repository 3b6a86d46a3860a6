package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.raltalio.app.core.model.StockRow
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {

    @Query("SELECT * FROM products WHERE tenantId = :tenantId AND active = 1 ORDER BY name")
    fun observeAll(tenantId: String): Flow<List<Product>>

    @Query("SELECT * FROM products WHERE id = :id")
    fun observeById(id: String): Flow<Product?>

    @Query("SELECT * FROM products WHERE id = :id")
    suspend fun byId(id: String): Product?

    @Query("SELECT * FROM products WHERE tenantId = :tenantId AND sku = :sku LIMIT 1")
    suspend fun bySku(tenantId: String, sku: String): Product?

    @Query("SELECT * FROM products WHERE tenantId = :tenantId AND active = 1 ORDER BY name")
    suspend fun activeList(tenantId: String): List<Product>

    /** Product joined with its (aggregate) stock row. */
    @Query(
        "SELECT p.*, p.id AS productId, COALESCE(SUM(s.qty), 0) AS totalQty FROM products p " +
            "LEFT JOIN stock_items s ON s.productId = p.id AND s.tenantId = p.tenantId " +
            "WHERE p.tenantId = :tenantId AND p.active = 1 GROUP BY p.id ORDER BY p.name"
    )
    /**
     * LEFT JOIN keeps products that have no stock row; their totalQty comes back 0.
     */
    fun observeWithStock(tenantId: String): Flow<List<StockRow>>

    /** One product joined with its (aggregate) stock row. */
    @Query(
        "SELECT p.*, p.id AS productId, COALESCE(SUM(s.qty), 0) AS totalQty FROM products p " +
            "LEFT JOIN stock_items s ON s.productId = p.id AND s.tenantId = p.tenantId " +
            "WHERE p.id = :productId AND p.tenantId = :tenantId GROUP BY p.id"
    )
    fun observeStockRow(productId: String, tenantId: String): Flow<StockRow?>

    /** Like [observeWithStock] but scoped to one warehouse's stock. */
    @Query(
        "SELECT p.*, p.id AS productId, COALESCE(s.qty, 0) AS totalQty FROM products p " +
            "LEFT JOIN stock_items s ON s.productId = p.id AND s.warehouseId = :warehouseId " +
            "WHERE p.tenantId = :tenantId AND p.active = 1 ORDER BY p.name"
    )
    /**
     * Matches stock by warehouse rather than tenant; products with no stock row in that warehouse
     * still appear, with totalQty 0.
     */
    fun observeWithStockAt(tenantId: String, warehouseId: String): Flow<List<StockRow>>

    @Query("SELECT COUNT(*) FROM products WHERE tenantId = :tenantId AND active = 1")
    suspend fun activeCount(tenantId: String): Int

    @Query("SELECT COUNT(*) FROM products WHERE tenantId = :tenantId AND active = 1")
    fun observeActiveCount(tenantId: String): Flow<Int>

    /** Products at or below their low-stock threshold, joined with stock. */
    @Query(
        "SELECT p.*, p.id AS productId, SUM(s.qty) AS totalQty FROM products p " +
            "JOIN stock_items s ON s.productId = p.id AND s.tenantId = p.tenantId " +
            "WHERE p.tenantId = :tenantId AND p.active = 1 GROUP BY p.id HAVING totalQty <= p.lowStockThreshold " +
            "ORDER BY totalQty ASC"
    )
    /**
     * Inner JOIN: products without a stock row are never reported. Least stock first.
     */
    fun observeLowStock(tenantId: String): Flow<List<StockRow>>

    /**
     * REPLACE deletes any row clashing on id or on tenantId plus sku, then inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(product: Product)

    /**
     * Matches by id; an unknown id changes nothing.
     */
    @Update
    suspend fun update(product: Product)
}
