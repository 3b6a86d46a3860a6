/*
 * Room access to the plans table, returning plans in sortOrder either as a live Flow or a one-shot
 * list; lookup by code gives null when absent.
 */
package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PlanDao {

    @Query("SELECT * FROM plans ORDER BY sortOrder")
    fun observeAll(): Flow<List<Plan>>

    @Query("SELECT * FROM plans ORDER BY sortOrder")
    suspend fun all(): List<Plan>

    /**
     * Bulk insert replaces any plan whose code already exists.
     */
    @Query("SELECT * FROM plans WHERE code = :code")
    suspend fun byCode(code: String): Plan?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(plans: List<Plan>)
}
