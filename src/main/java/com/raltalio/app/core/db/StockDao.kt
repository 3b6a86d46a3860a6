/*
 * Reads and writes per-warehouse stock rows; upsert replaces any row with the same product and
 * warehouse pair.
 */
package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface StockDao {
    @Query("SELECT * FROM stock_items WHERE productId = :productId AND warehouseId = :warehouseId LIMIT 1")
    suspend fun get(productId: String, warehouseId: String): StockItem?

    @Query(
        """
        SELECT s.*, w.name as warehouseName
        FROM stock_items s
        JOIN warehouse w ON w.id = s.warehouseId
        WHERE s.productId = :productId
        ORDER BY w.name ASC
        """,
    )
    /**
     * The inner join drops stock rows whose warehouse has no matching row.
     */
    fun observeByWarehouse(productId: String): Flow<List<WarehouseStock>>

    /**
     * COALESCE makes a product with no stock rows return 0 instead of null.
     */
    @Query("SELECT COALESCE(SUM(qty), 0) FROM stock_items WHERE productId = :productId")
    suspend fun totalQty(productId: String): Int

    /**
     * COALESCE applies only to a found row, so a missing row still yields null.
     */
    @Query("SELECT COALESCE(qty, 0) FROM stock_items WHERE productId = :productId AND warehouseId = :warehouseId LIMIT 1")
    suspend fun qty(productId: String, warehouseId: String): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(stock: StockItem)
}
