package com.raltalio.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TenantDao {
    @Query("SELECT * FROM tenants ORDER BY name")
    fun observeAll(): Flow<List<Tenant>>

    /**
     * Platform-console overview: one row per business with its plan price, headcounts and
     * this month's order count.
     */
    @Query(
        """
        SELECT t.id AS tenantId, t.name, t.code, t.status, t.planCode, t.ownerName, t.phone,
               t.createdAt, t.trialEndsAt,
               COALESCE((SELECT COUNT(*) FROM products p WHERE p.tenantId = t.id AND p.active = 1), 0) AS products,
               COALESCE((SELECT COUNT(*) FROM users u WHERE u.tenantId = t.id AND u.active = 1), 0) AS users,
               COALESCE((SELECT COUNT(*) FROM orders o WHERE o.tenantId = t.id AND o.status != 'CANCELLED' AND o.placedAt >= :monthStart), 0) AS ordersThisMonth,
               COALESCE((SELECT pr.priceMonthlyPaise FROM subscriptions s
                         JOIN plans pr ON pr.code = s.planCode
                         WHERE s.tenantId = t.id AND s.status = 'ACTIVE' LIMIT 1), 0) AS mrrPaise
        FROM tenants t
        ORDER BY t.name
        """,
    )
    /**
     * Counts only active products and users, and orders not cancelled whose placedAt is at or
     * after monthStart, in the same unit as placedAt. A tenant with no ACTIVE subscription gets
     * mrrPaise 0; with several, LIMIT 1 takes an unspecified one.
     */
    fun observeOverviews(monthStart: Long): Flow<List<TenantOverview>>

    @Query("SELECT * FROM tenants ORDER BY createdAt DESC")
    fun observeAllNewest(): Flow<List<Tenant>>

    @Query("SELECT * FROM tenants WHERE id = :id")
    suspend fun byId(id: String): Tenant?

    @Query("SELECT * FROM tenants WHERE code = :code LIMIT 1")
    suspend fun byCode(code: String): Tenant?

    @Query("SELECT COUNT(*) FROM tenants")
    suspend fun count(): Int

    /**
     * ABORT makes a duplicate id or code throw instead of overwriting the existing tenant.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(tenant: Tenant)

    @Update
    suspend fun update(tenant: Tenant)
}
