/*
 * Stores team-member profiles in Room: the count and the live list see only one tenant's active
 * rows, while byId and delete match userId alone, whatever its tenant or active flag.
 */
package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SrProfileDao {
    @Query("SELECT COUNT(*) FROM sr_profiles WHERE tenantId = :tenantId AND active = 1")
    suspend fun count(tenantId: String): Int

    /**
     * Emits again when the table changes; sorted by userId.
     */
    @Query("SELECT * FROM sr_profiles WHERE tenantId = :tenantId AND active = 1 ORDER BY userId ASC")
    fun observeForTenant(tenantId: String): Flow<List<SrProfile>>

    @Query("SELECT * FROM sr_profiles WHERE userId = :userId LIMIT 1")
    suspend fun byId(userId: String): SrProfile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(profile: SrProfile)

    @Query("DELETE FROM sr_profiles WHERE userId = :userId")
    suspend fun delete(userId: String)
}
