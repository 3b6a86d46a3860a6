package com.raltalio.app.core.repo

import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.db.SalesReturn
import com.raltalio.app.core.db.SrProfile
import com.raltalio.app.core.db.User
import com.raltalio.app.core.model.Actor
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.SalesTeam
import com.raltalio.app.core.model.SalesTeamSnapshot
import com.raltalio.app.core.model.SrPerformance
import com.raltalio.app.core.util.now
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * True when the order was billed (confirmedAt, else placedAt) within [from] until [to] and is
 * confirmed or delivered. Drafts are excluded.
 */
private fun Order.countsIn(from: Long, to: Long) =
    (confirmedAt ?: placedAt).let { it in from until to } &&
        (status == OrderStatus.CONFIRMED || status == OrderStatus.DELIVERED)

/**
 * Each team view is recomputed from full tenant lists whenever any of the five streams emits.
 */
class SalesTeamRepository(private val db: AppDatabase) {

    /**
     * Live performance for the team within [from]..[to]. Recomputes whenever anything that feeds it
     * changes — new orders, returns, member edits, saved plans.
     */
    fun observeTeam(tenantId: String, from: Long, to: Long): Flow<SalesTeamSnapshot> = combine(
        db.userDao().observeForTenant(tenantId),
        db.srProfileDao().observeForTenant(tenantId),
        db.orderDao().observeForTenant(tenantId),
        db.returnDao().observeForTenant(tenantId),
        db.customerDao().observeAll(tenantId),
    ) { users, profiles, orders, returns, customers ->
        build(tenantId, from, to, users, profiles, orders, returns, customers)
    }

    /** One member's slice of the rollup. Null once they're no longer on the team. */
    fun observeMember(tenantId: String, userId: String, from: Long, to: Long): Flow<SrPerformance?> =
        observeTeam(tenantId, from, to).map { team -> team.members.firstOrNull { it.userId == userId } }

    /** The invoices a member booked in the window, newest first. */
    fun observeRepOrders(tenantId: String, userId: String, from: Long, to: Long): Flow<List<Order>> =
        db.orderDao().observeForTenant(tenantId).map { all ->
            all.filter { it.salesRepId == userId && it.countsIn(from, to) }
                .sortedByDescending { it.confirmedAt ?: it.placedAt }
        }

    suspend fun profileFor(userId: String): SrProfile? = db.srProfileDao().byId(userId)

    /**
     * Save a member's plan. Guarded on two grounds: the caller must be allowed to manage the team,
     * and the member must actually belong to this workspace.
     */
    suspend fun savePlan(
        tenantId: String,
        userId: String,
        targetPaise: Long,
        commissionBps: Int,
        routes: List<String>,
        active: Boolean,
        actor: Actor,
    ): Result<Unit> = runCatching {
        // Permission and input checks run before any database read; any failure comes back as a
        // failed Result rather than a thrown exception.
        require(actor.role.canManageTeam) { "Only owners and admins can change sales targets" }
        require(targetPaise >= 0) { "Target can't be negative" }
        // Basis points, so 2000 is 20%; 250 would be 2.5%.
        require(commissionBps in 0..SalesTeam.MAX_COMMISSION_BPS) { "Commission must be between 0% and 20%" }
        val member = db.userDao().byId(userId) ?: error("Team member not found")
        // The lookup by id isn't scoped to a workspace, so this check keeps one tenant from
        // writing plans for another's users.
        require(member.tenantId == tenantId) { "Team member does not belong to this workspace" }
        require(member.role.canSell) { "${member.name} doesn't have a selling role" }
        db.srProfileDao().upsert(
            SrProfile(
                userId = member.id, tenantId = tenantId, targetPaise = targetPaise,
                commissionBps = commissionBps, routes = SalesTeam.routesToStorage(routes),
                active = active, updatedAt = now(),
            )
        )
    }

    private fun build(
        tenantId: String,
        from: Long,
        to: Long,
        users: List<User>,
        profiles: List<SrProfile>,
        orders: List<Order>,
        returns: List<SalesReturn>,
        customers: List<Customer>,
    ): SalesTeamSnapshot {
        val inRange = orders.filter { it.countsIn(from, to) }
        // Built over every order, not just those in the window, so a return inside the window
        // still goes to the right rep when its invoice was booked earlier. Returns whose order
        // isn't loaded group under a null key that no member reads.
        val repOfOrder = orders.associate { it.id to it.salesRepId }
        // Returns are credited to the rep of the invoice they came off.
        val returnsByRep = returns
            .filter { it.createdAt in from until to }
            .groupBy { repOfOrder[it.orderId] }

        val profileByUser = profiles.filter { it.tenantId == tenantId }.associateBy { it.userId }
        // " North" and "North" collapse to one "North"; blank routes are dropped.
        val routeCatalogue = customers
            .map { it.route.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .sorted()

        // Only currently-seated, selling members get a row. A suspended rep is off the board even if
        // they booked something.
        val members = users
            .filter { it.tenantId == tenantId && it.active && it.role.canSell }
            .map { user ->
                val plan = profileByUser[user.id]
                // Only invoices already inside the window count, so billing and order count share
                // one window.
                val mine = inRange.filter { it.salesRepId == user.id }
                // With no saved plan, the member shows a zero target and commission and counts as
                // active, but stays out of the rolled-up target and commission totals.
                SrPerformance(
                    userId = user.id,
                    name = user.name,
                    phone = user.phone,
                    role = user.role,
                    routes = SalesTeam.parseRoutes(plan?.routes.orEmpty()),
                    targetPaise = plan?.targetPaise ?: 0,
                    commissionBps = plan?.commissionBps ?: 0,
                    billedPaise = mine.sumOf { it.totalPaise },
                    returnedPaise = returnsByRep[user.id].orEmpty().sumOf { it.totalPaise },
                    orders = mine.size,
                    active = plan?.active ?: true,
                    hasPlan = plan != null,
                )
            }
            .sortedWith(compareByDescending<SrPerformance> { it.netPaise }.thenBy { it.name })

        // Target and commission roll up only over members with an active plan.
        val weighted = members.filter { it.hasPlan && it.active }

        // Billed, returned, net and order totals cover every listed member, including those whose
        // plan is inactive. Only target and commission are limited to active plans.
        return SalesTeamSnapshot(
            members = members,
            targetPaise = weighted.sumOf { it.targetPaise },
            billedPaise = members.sumOf { it.billedPaise },
            returnedPaise = members.sumOf { it.returnedPaise },
            netPaise = members.sumOf { it.netPaise },
            commissionPaise = weighted.sumOf { it.commissionPaise },
            orders = members.sumOf { it.orders },
            availableRoutes = routeCatalogue,
        )
    }
}
