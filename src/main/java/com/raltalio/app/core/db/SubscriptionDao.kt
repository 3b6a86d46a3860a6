/*
 * Picks a tenant's latest-started subscription as its current one, either as a live Flow or as a
 * single suspend read, and gives null when the tenant has none.
 */
package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SubscriptionDao {
    @Query("SELECT * FROM subscriptions WHERE tenantId = :tenantId ORDER BY startedAt DESC LIMIT 1")
    fun observeForTenant(tenantId: String): Flow<Subscription?>

    @Query("SELECT * FROM subscriptions WHERE tenantId = :tenantId ORDER BY startedAt DESC LIMIT 1")
    suspend fun forTenant(tenantId: String): Subscription?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(subscription: Subscription)

    /**
     * Matches by id and changes nothing if that row was never stored.
     */
    @Update
    suspend fun update(subscription: Subscription)
}
