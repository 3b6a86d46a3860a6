/*
 * Room data access for the warehouse table, scoped by tenant. It covers inserts and updates, a
 * live and a one-shot list that put the default warehouse first, lookup by id, the tenant's
 * default, and an active count.
 */
package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface WarehouseDao {
    /**
     * REPLACE swaps out a row with the same id. A row repeating an existing tenantId and name pair
     * also hits the unique index and replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(warehouse: Warehouse)

    @Update
    suspend fun update(warehouse: Warehouse)

    @Query("SELECT * FROM warehouse WHERE tenantId = :tenantId ORDER BY isDefault DESC, name ASC")
    fun observeForTenant(tenantId: String): Flow<List<Warehouse>>

    @Query("SELECT * FROM warehouse WHERE tenantId = :tenantId ORDER BY isDefault DESC, name ASC")
    suspend fun forTenant(tenantId: String): List<Warehouse>

    @Query("SELECT * FROM warehouse WHERE id = :id LIMIT 1")
    suspend fun byId(id: String): Warehouse?

    @Query("SELECT * FROM warehouse WHERE tenantId = :tenantId AND isDefault = 1 LIMIT 1")
    suspend fun defaultFor(tenantId: String): Warehouse?

    @Query("SELECT COUNT(*) FROM warehouse WHERE tenantId = :tenantId AND active = 1")
    suspend fun activeCount(tenantId: String): Int
}
