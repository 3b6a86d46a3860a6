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
        "SELECT p.*, s.onHand, s.reserved FROM products p " +
            "LEFT JOIN stock s ON s.productId = p.id AND s.tenantId = p.tenantId " +
            "WHERE p.tenantId = :tenantId AND p.active = 1 ORDER BY p.name"
    )
    /**
     * LEFT JOIN keeps products that have no stock row; their onHand and reserved come back null.
     */
    fun observeWithStock(tenantId: String): Flow<List<StockRow>>

    /** One product joined with its (aggregate) stock row. */
    @Query(
        "SELECT p.*, s.onHand, s.reserved FROM products p " +
            "LEFT JOIN stock s ON s.productId = p.id AND s.tenantId = p.tenantId " +
            "WHERE p.id = :productId AND p.tenantId = :tenantId"
    )
    fun observeStockRow(productId: String, tenantId: String): Flow<StockRow?>

    /** Like [observeWithStock] but scoped to one warehouse's stock. */
    @Query(
        "SELECT p.*, s.onHand, s.reserved FROM products p " +
            "LEFT JOIN stock s ON s.productId = p.id AND s.warehouseId = :warehouseId " +
            "WHERE p.tenantId = :tenantId AND p.active = 1 ORDER BY p.name"
    )
    /**
     * Matches stock by warehouse rather than tenant; products with no stock row in that warehouse
     * still appear, with null onHand and reserved.
     */
    fun observeWithStockAt(tenantId: String, warehouseId: String): Flow<List<StockRow>>

    @Query("SELECT COUNT(*) FROM products WHERE tenantId = :tenantId AND active = 1")
    suspend fun activeCount(tenantId: String): Int

    @Query("SELECT COUNT(*) FROM products WHERE tenantId = :tenantId AND active = 1")
    fun observeActiveCount(tenantId: String): Flow<Int>

    /** Products at or below their low-stock threshold, joined with stock. */
    @Query(
        "SELECT p.*, s.onHand, s.reserved FROM products p " +
            "JOIN stock s ON s.productId = p.id AND s.tenantId = p.tenantId " +
            "WHERE p.tenantId = :tenantId AND p.active = 1 AND s.onHand <= p.lowStockThreshold " +
            "ORDER BY (s.onHand - s.reserved) ASC"
    )
    /**
     * Inner JOIN: products without a stock row are never reported. Filters on onHand but sorts by
     * onHand minus reserved, least available first.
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
