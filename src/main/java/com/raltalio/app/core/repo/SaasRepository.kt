/*
 * Wraps the Room database for platform-level work: it streams plans, subscriptions and tenant
 * overviews, works out a workspace's entitlements by pairing its plan's limits with live usage
 * counts, and carries out plan changes, status changes, profile edits and workspace creation.
 * Writes that touch several tables run inside db.withTransaction, so the tenant row and its
 * subscription change together or not at all. The public mutators return Result, so a failed
 * require or a thrown IllegalStateException comes back as a failure value instead of escaping to
 * the caller. Workspace creation validates and normalises the input first and only then writes,
 * and seedStarterCatalog can fill a new tenant with demo products, opening stock and customers.
 */
package com.raltalio.app.core.repo

import androidx.room.withTransaction
import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.db.Plan
import com.raltalio.app.core.db.Product
import com.raltalio.app.core.db.StockItem
import com.raltalio.app.core.db.StockMovement
import com.raltalio.app.core.db.Subscription
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.core.db.User
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.Actor
import com.raltalio.app.core.model.Entitlements
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.SubscriptionStatus
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.util.PinCodec
import com.raltalio.app.core.util.Validators
import com.raltalio.app.core.util.newId
import com.raltalio.app.core.util.now
import com.raltalio.app.core.util.startOfMonth
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/** Platform-owner operations: plans, subscriptions and workspace onboarding. */
class SaasRepository(internal val db: AppDatabase) {

    fun observePlans(): Flow<List<Plan>> = db.planDao().observeAll()

    fun observeSubscription(tenantId: String): Flow<Subscription?> =
        db.subscriptionDao().observeForTenant(tenantId)

    suspend fun tenant(tenantId: String): Tenant? = db.tenantDao().byId(tenantId)
    suspend fun user(userId: String): User? = db.userDao().byId(userId)

    /**
     * The month start is computed once, when this method is called, so a collector that stays
     * subscribed past a month boundary keeps the earlier window.
     */
    fun observeOverviews(): Flow<List<TenantOverview>> =
        db.tenantDao().observeOverviews(startOfMonth())

    /**
     * Every overview counts towards tenants, but only ACTIVE ones add to the revenue sum. For
     * example, overviews of ACTIVE 99_900, TRIAL 99_900 and ACTIVE 199_900 give tenants 3, active
     * 2, trials 1 and mrrPaise 299_800.
     */
    fun observePlatformStats(): Flow<PlatformStats> = observeOverviews().map { overviews ->
        PlatformStats(
            tenants = overviews.size,
            active = overviews.count { it.status == "ACTIVE" },
            trials = overviews.count { it.status == "TRIAL" },
            suspended = overviews.count { it.status == "SUSPENDED" },
            mrrPaise = overviews.filter { it.status == "ACTIVE" }.sumOf { it.mrrPaise },
        )
    }

    /**
     * Re-emits whenever any of the six sources changes. The plan comes from the subscription's
     * planCode, not the tenant's. If no plan matches, the plan with the lowest sortOrder is used,
     * and fallbackPlan is used only when the plan table is empty.
     */
    fun observeEntitlements(tenantId: String): Flow<Entitlements> {
        // Captured once, so the order count always starts from the month in which the flow was
        // built.
        val monthStart = startOfMonth()
        // The first five sources are bundled into UsageBundle because this combine overload takes
        // at most five flows. The warehouse flow joins in a second step, and the size of its list
        // is taken as the warehouse count.
        return combine(
            db.subscriptionDao().observeForTenant(tenantId),
            db.planDao().observeAll(),
            db.productDao().observeActiveCount(tenantId),
            db.userDao().observeActiveCount(tenantId),
            db.orderDao().observeCountSince(tenantId, monthStart)
        ) { subscription, plans, productCount, userCount, orderCount ->
            UsageBundle(subscription, plans, productCount, userCount, orderCount)
        }.combine(db.warehouseDao().observeForTenant(tenantId)) { usage, warehouses ->
            buildEntitlements(
                plan = usage.resolvePlan() ?: fallbackPlan(),
                usedProducts = usage.products,
                usedUsers = usage.users,
                usedOrders = usage.orders,
                usedWarehouses = warehouses.size
            )
        }
    }

    /**
     * A one-shot counterpart to observeEntitlements. It reads the plan from the tenant's own
     * planCode, falls straight back to fallbackPlan, and counts warehouses with activeCount rather
     * than taking a list size.
     */
    suspend fun entitlements(tenantId: String): Entitlements {
        // A missing tenant throws here; it is not turned into a Result.
        val tenant = db.tenantDao().byId(tenantId) ?: throw IllegalStateException("Workspace not found")
        val plan = db.planDao().byCode(tenant.planCode) ?: fallbackPlan()
        return buildEntitlements(
            plan = plan,
            usedProducts = db.productDao().activeCount(tenantId),
            usedUsers = db.userDao().activeCount(tenantId),
            usedOrders = db.orderDao().countSince(tenantId, startOfMonth()),
            usedWarehouses = db.warehouseDao().activeCount(tenantId)
        )
    }

    /**
     * A plan code that PlanCode.valueOf does not recognise is reported as STARTER, while the name,
     * price and limits still come from the stored plan. Features are stored pipe-separated, and
     * blank pieces are dropped: "A||B" gives ["A", "B"], and an empty string gives an empty list.
     */
    private fun buildEntitlements(
        plan: Plan,
        usedProducts: Int,
        usedUsers: Int,
        usedOrders: Int,
        usedWarehouses: Int
    ): Entitlements = Entitlements(
        planCode = runCatching { PlanCode.valueOf(plan.code) }.getOrDefault(PlanCode.STARTER),
        planName = plan.name,
        pricePaise = plan.priceMonthlyPaise,
        maxUsers = plan.maxUsers,
        maxProducts = plan.maxProducts,
        maxOrdersPerMonth = plan.maxOrdersPerMonth,
        maxWarehouses = plan.maxWarehouses,
        features = plan.features.split("|").filter { it.isNotBlank() },
        usedUsers = usedUsers,
        usedProducts = usedProducts,
        usedOrdersThisMonth = usedOrders,
        usedWarehouses = usedWarehouses
    )

    /**
     * The role check runs before any read, so an unauthorised actor fails without touching the
     * database.
     */
    suspend fun changePlan(tenantId: String, planCode: PlanCode, actor: Actor): Result<Unit> = runCatching {
        require(actor.role.isTenantAdmin || actor.role == UserRole.PLATFORM_ADMIN) {
            "Only owners, admins or the platform team can change the plan"
        }
        // The plan and the tenant are read before the transaction opens. Only the subscription
        // lookup and the two writes run inside it.
        val plan = db.planDao().byCode(planCode.name)
            ?: throw IllegalStateException("Plan not available")
        val tenant = db.tenantDao().byId(tenantId)
            ?: throw IllegalStateException("Workspace not found")
        db.withTransaction {
            val existing = db.subscriptionDao().forTenant(tenantId)
            // A suspended tenant stays suspended. A trial or active tenant becomes ACTIVE and
            // loses its trial end, so a plan change also ends a trial.
            db.tenantDao().update(
                tenant.copy(
                    planCode = planCode.name,
                    status = if (tenant.status == TenantStatus.SUSPENDED) TenantStatus.SUSPENDED else TenantStatus.ACTIVE,
                    trialEndsAt = null
                )
            )
            // Reuses the existing subscription id and seat count instead of minting a new id and
            // resetting seats to one. The period is 30 days from now (THIRTY_DAYS = 2_592_000_000 ms).
            db.subscriptionDao().insert(
                Subscription(
                    id = existing?.id ?: newId("sub"),
                    tenantId = tenantId,
                    planCode = planCode.name,
                    status = when (tenant.status) {
                        // For a suspended tenant the subscription is written as CANCELLED, while
                        // setTenantStatus maps suspension to PAST_DUE.
                        TenantStatus.SUSPENDED -> SubscriptionStatus.CANCELLED
                        else -> SubscriptionStatus.ACTIVE
                    },
                    startedAt = now(),
                    renewsAt = now() + THIRTY_DAYS,
                    seats = existing?.seats ?: 1,
                    pricePaise = plan.priceMonthlyPaise
                )
            )
        }
    }

    /**
     * No role check is made here, so any permission rule has to be enforced by the caller.
     */
    suspend fun setTenantStatus(tenantId: String, status: TenantStatus): Result<Unit> = runCatching {
        val tenant = db.tenantDao().byId(tenantId)
            ?: throw IllegalStateException("Workspace not found")
        db.withTransaction {
            // The tenant is written first. The subscription is then reloaded inside the same
            // transaction and made to mirror the new status.
            db.tenantDao().update(tenant.copy(status = status))
            val subscription = db.subscriptionDao().forTenant(tenantId)
            // A tenant without a subscription row only has its own status changed.
            if (subscription != null) {
                db.subscriptionDao().update(
                    subscription.copy(
                        status = when (status) {
                            // The when is an expression, so it has to cover every TenantStatus
                            // value. Adding a new status means adding a mapping here.
                            TenantStatus.SUSPENDED -> SubscriptionStatus.PAST_DUE
                            TenantStatus.ACTIVE -> SubscriptionStatus.ACTIVE
                            TenantStatus.TRIAL -> SubscriptionStatus.TRIALING
                        }
                    )
                )
            }
        }
    }

    suspend fun updateTenantProfile(
        tenant: Tenant,
        name: String,
        phone: String,
        email: String,
        address: String,
        gstin: String
    ): Result<Unit> = runCatching {
        // The email and address are only trimmed, never checked, and the BIN is uppercased before
        // it is stored.
        require(name.isNotBlank()) { "Business name is required" }
        require(Validators.isValidPhone(phone)) { "Enter a valid 11-digit mobile number" }
        require(Validators.isValidBin(gstin)) { "BIN looks invalid" }
        db.tenantDao().update(
            tenant.copy(
                name = Validators.cleanName(name),
                phone = Validators.normalizedPhone(phone),
                email = email.trim(),
                address = address.trim(),
                gstin = gstin.trim().uppercase()
            )
        )
    }

    /**
     * Whatever plan and seeding flag the caller passes are overridden: the first workspace always
     * gets GROWTH and no demo catalog, and the stricter first-workspace checks apply.
     */
    suspend fun createFirstWorkspace(input: NewTenantInput): Result<Tenant> =
        createWorkspace(input.copy(planCode = PlanCode.GROWTH, seedCatalog = false), firstWorkspace = true)

    /**
     * The caller's planCode and seedCatalog are used exactly as given.
     */
    suspend fun createTenant(input: NewTenantInput): Result<Tenant> =
        createWorkspace(input, firstWorkspace = false)

    /**
     * Checks the input as [createTenant] does, then writes the workspace through [TenantCreation]
     * in one transaction, so a failure at any step leaves no partial workspace.
     */
    private suspend fun createWorkspace(input: NewTenantInput, firstWorkspace: Boolean): Result<Tenant> = runCatching {
        val (code, name) = checkedCodeAndName(input, firstWorkspace)
        db.withTransaction { TenantCreation(firstWorkspace, this, code, name, input)() }
    }

    /** The cleaned workspace code and business name, once every field check has passed. */
    private fun checkedCodeAndName(input: NewTenantInput, firstWorkspace: Boolean): Pair<String, String> {
        // The length check runs on the cleaned name, so a name that cleanName shortens below two
        // characters is rejected.
        val name = Validators.cleanName(input.name)
        require(name.length >= 2) { "Business name is required" }
        // Everything except A–Z and 0–9 is stripped after uppercasing. For example, " ab-12 "
        // becomes "AB12" (length 4, accepted), while "x" (length 1) and "ABCDEFGHI" (length 9)
        // fail the next check.
        val code = input.code.trim().uppercase().replace(Regex("[^A-Z0-9]"), "")
        require(code.length in 2..8) { "Workspace code must be 2–8 letters or digits" }
        // The phone and PIN checks apply to every workspace, whether or not it is the first.
        require(Validators.isValidPhone(input.phone)) { "Enter a valid 11-digit owner mobile number" }
        require(PinCodec.isValidPin(input.pin)) { "PIN must be 6–8 digits" }
        // Owner name and BIN are validated only for the first workspace.
        if (firstWorkspace) {
            require(Validators.cleanName(input.ownerName).isNotEmpty()) { "Owner name is required" }
            require(Validators.isValidBin(input.gstin)) { "BIN looks invalid" }
        }
        // Only the code and name are returned. Every other field is read again from input by the
        // writer.
        return code to name
    }

    private suspend fun createTenant(input: NewTenantInput, firstWorkspace: Boolean): Result<Tenant> = runCatching {
        val (code, name) = checkedCodeAndName(input, firstWorkspace)

        db.withTransaction {
            val tenant = Tenant(
                id = newId("tnt"),
                code = code,
                name = name,
                ownerName = if (firstWorkspace) Validators.cleanName(input.ownerName) else name,
                gstin = input.gstin.trim().uppercase(),
                phone = Validators.normalizedPhone(input.phone),
                email = if (firstWorkspace) input.email.trim() else "",
                address = if (firstWorkspace) input.address.trim() else "",
                planCode = input.planCode.name,
                status = TenantStatus.ACTIVE,
                createdAt = now(),
                trialEndsAt = null
            )
            db.tenantDao().insert(tenant)

            db.warehouseDao().insert(
                Warehouse(
                    id = newId("wh"),
                    tenantId = tenant.id,
                    name = "Main Warehouse",
                    code = "MAIN",
                    address = if (firstWorkspace) "Primary location" else "",
                    isDefault = true,
                    active = true
                )
            )

            val owner = User(
                id = newId("usr"),
                tenantId = tenant.id,
                name = if (firstWorkspace) Validators.cleanName(input.ownerName) else name,
                phone = tenant.phone,
                email = tenant.email,
                role = UserRole.OWNER,
                pinHash = PinCodec.hash(input.pin, tenant.id),
                pinSalt = tenant.id,
                active = true,
                createdAt = now(),
                lastLoginAt = null
            )
            db.userDao().insert(owner)

            val plan = db.planDao().byCode(input.planCode.name) ?: fallbackPlan()
            db.subscriptionDao().insert(
                Subscription(
                    id = newId("sub"),
                    tenantId = tenant.id,
                    planCode = input.planCode.name,
                    status = SubscriptionStatus.ACTIVE,
                    startedAt = now(),
                    renewsAt = now() + THIRTY_DAYS,
                    seats = 1,
                    pricePaise = plan.priceMonthlyPaise
                )
            )

            val warehouse = db.warehouseDao().forTenant(tenant.id).first { it.isDefault }
            if (input.seedCatalog) {
                seedStarterCatalog(tenant.id, warehouse, now())
            }
            tenant
        }
    }

    /**
     * Runs on the caller's coroutine without opening its own transaction. The caller supplies the
     * warehouse that receives all opening stock and the base timestamp for every row.
     */
    internal suspend fun seedStarterCatalog(tenantId: String, warehouse: Warehouse, createdAt: Long) {
        // Each entry holds a name, a category and a pair of trade price and MRP in paise. For
        // example, 1550 and 2000 are the trade price and MRP of the first item.
        val items = listOf(
            Triple("AquaPure Water 1 L", "Beverages", Pair(1550L, 2000L)),
            Triple("CrispCo Classic Chips 90 g", "Snacks", Pair(2650L, 3000L)),
            Triple("GlowCare Soap 100 g", "Personal care", Pair(4800L, 5500L)),
            Triple("HomeShine Detergent 1 kg", "Home care", Pair(16000L, 18000L)),
            Triple("Annapurna Atta 5 kg", "Staples", Pair(27200L, 29500L))
        )
        // The index drives both the SKU and the creation time. Items 0 to 4 become SKU-001 to
        // SKU-005, created createdAt, createdAt + 1000 ms, and so on up to createdAt + 4000 ms.
        items.forEachIndexed { index, (name, category, prices) ->
            val (trade, retail) = prices
            // The brand is the first space-separated word of the name, and the pack size is the
            // last one. Beverages are taxed at 15 percent and every other category at 5.
            val product = Product(
                id = newId("prd"),
                tenantId = tenantId,
                sku = "SKU-%03d".format(index + 1),
                name = name,
                brand = name.substringBefore(' '),
                category = category,
                unit = "pc",
                packSize = name.substringAfterLast(' '),
                tradePricePaise = trade,
                mrpPaise = retail,
                taxPercent = if (category == "Beverages") 15 else 5,
                hsnCode = "",
                lowStockThreshold = 10,
                active = true,
                createdAt = createdAt + index * 1_000L
            )
            db.productDao().insert(product)
            // Each product starts with 100 units in the given warehouse. The movement written next
            // records the same +100 as OPENING, valued at the trade price, so the stock level and
            // the movement history agree.
            db.stockDao().upsert(
                StockItem(product.id, warehouse.id, tenantId, 100, createdAt)
            )
            db.movementDao().insert(
                StockMovement(
                    id = newId("mov"),
                    tenantId = tenantId,
                    productId = product.id,
                    warehouseId = warehouse.id,
                    type = MovementType.OPENING,
                    qtyDelta = 100,
                    unitCostPaise = product.tradePricePaise,
                    refType = "opening",
                    refId = null,
                    note = "Opening stock",
                    createdAt = createdAt,
                    createdBy = "system"
                )
            )
        }
        // The index fills the last two digits of the phone number, so the two customers get
        // 01999999900 and 01999999901. Each has a credit limit of 2_500_000 paise and no opening
        // balance.
        listOf("Sample Retail Store", "Sample Supermart").forEachIndexed { index, customerName ->
            db.customerDao().insert(
                Customer(
                    id = newId("cus"),
                    tenantId = tenantId,
                    name = customerName,
                    contactName = "Demo contact",
                    phone = "019999999%02d".format(index),
                    email = "",
                    address = "Mirpur, Dhaka",
                    route = "Mirpur",
                    gstin = "",
                    creditLimitPaise = 2_500_000,
                    openingBalancePaise = 0,
                    active = true,
                    createdAt = createdAt
                )
            )
        }
    }

    /**
     * Used whenever the plan table has no row for the requested code. It has empty features and a
     * single warehouse, so limits still apply when plan data is missing.
     */
    private fun fallbackPlan() = Plan(
        code = "STARTER",
        name = "Starter",
        tagline = "",
        priceMonthlyPaise = 99_900,
        maxUsers = 3,
        maxProducts = 150,
        maxOrdersPerMonth = 500,
        maxWarehouses = 1,
        features = "",
        sortOrder = 1
    )

    /** Live usage figures combined before the warehouse list joins in. */
    internal data class UsageBundle(
        val subscription: Subscription?,
        val plans: List<Plan>,
        val products: Int,
        val users: Int,
        val orders: Int
    ) {
        /** The subscribed plan, or the plan with the lowest sort order when none matches. */
        fun resolvePlan(): Plan? =
            plans.firstOrNull { it.code == subscription?.planCode } ?: plans.minByOrNull { it.sortOrder }
    }

    /**
     * The period lengths are in milliseconds, so they can be added directly to now(). For example,
     * 30 days is 30 × 24 × 3_600_000.
     */
    companion object {
        private const val FOURTEEN_DAYS = 14L * 24 * 3_600_000
        private const val THIRTY_DAYS = 30L * 24 * 3_600_000
    }
}
