/*
 * Room data access for the users table: writes, tenant-scoped lists and counts, and phone lookups
 * across tenants. Queries that return a Flow emit again when the table changes, while suspend ones
 * return a single snapshot.
 */
package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    /**
     * With REPLACE, inserting a user whose primary key already exists replaces the stored row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: User)

    @Update
    suspend fun update(user: User)

    /**
     * Rows are sorted by the stored role value descending, then by name alphabetically within each
     * role.
     */
    @Query("SELECT * FROM users WHERE tenantId = :tenantId ORDER BY role DESC, name ASC")
    fun observeForTenant(tenantId: String): Flow<List<User>>

    @Query("SELECT * FROM users WHERE tenantId = :tenantId AND active = 1 ORDER BY role DESC, name ASC")
    suspend fun activeForTenant(tenantId: String): List<User>

    /** Cross-tenant login lookup by phone. */
    @Query("SELECT * FROM users WHERE phone = :phone AND active = 1 ORDER BY createdAt DESC")
    suspend fun activeByPhone(phone: String): List<User>

    @Query("SELECT * FROM users WHERE id = :id LIMIT 1")
    suspend fun byId(id: String): User?

    @Query("SELECT * FROM users WHERE phone = :phone AND tenantId = :tenantId LIMIT 1")
    suspend fun byPhoneInTenant(tenantId: String, phone: String): User?

    @Query("SELECT COUNT(*) FROM users WHERE tenantId = :tenantId AND active = 1")
    suspend fun activeCount(tenantId: String): Int

    /**
     * Gives the same count as activeCount, but as a Flow that emits again whenever the users table
     * changes.
     */
    @Query("SELECT COUNT(*) FROM users WHERE tenantId = :tenantId AND active = 1")
    fun observeActiveCount(tenantId: String): Flow<Int>

    /** Whole-app count (any tenant). */
    @Query("SELECT COUNT(*) FROM users WHERE active = 1")
    fun observeTotalCount(): Flow<Int>
}
