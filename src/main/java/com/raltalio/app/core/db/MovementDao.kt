/*
 * Appends and reads stock movement rows through Room: an insert fails on a duplicate primary key,
 * and each Flow query emits again when the table changes.
 */
package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MovementDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(movement: StockMovement)

    /**
     * Returns the newest rows first; limit defaults to 100.
     */
    @Query("SELECT * FROM stock_movements WHERE tenantId = :tenantId ORDER BY createdAt DESC LIMIT :limit")
    fun observeRecent(tenantId: String, limit: Int = 100): Flow<List<StockMovement>>

    @Query("SELECT * FROM stock_movements WHERE productId = :productId ORDER BY createdAt DESC LIMIT :limit")
    fun observeForProduct(productId: String, limit: Int = 100): Flow<List<StockMovement>>

    @Query("SELECT COUNT(*) FROM stock_movements WHERE tenantId = :tenantId")
    fun observeCount(tenantId: String): Flow<Int>
}
