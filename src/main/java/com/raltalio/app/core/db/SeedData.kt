/*
 * Fills an empty database with demo data: plan tiers, two tenants with warehouses, users,
 * catalogs, opening stock, customers, a synthetic order and ledger history, a platform user,
 * subscriptions and sales-rep profiles. seedIfEmpty is the entry point; it runs seedAllDemoData
 * and then ensureDemoTeamPlans in one transaction, and the per-tenant functions are called from
 * seedAllDemoData. Inside each tenant, rows go in dependency order: tenant, warehouses, users,
 * products, opening stock, customers, then history. generateSalesHistory works in three passes: it
 * builds orders in memory while drawing down a stock map, inserts orders with their items, then
 * sorts invoice and payment events into ledger rows with running balances.
 */
package com.raltalio.app.core.db

import androidx.room.withTransaction
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.Pricing
import com.raltalio.app.core.model.SubscriptionStatus
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.util.PinCodec
import com.raltalio.app.core.util.at
import com.raltalio.app.core.util.daysAgo
import com.raltalio.app.core.util.newId
import com.raltalio.app.core.util.now
import kotlin.math.min
import kotlin.random.Random

/**
 * Demo data for local scenarios:
 *  - subscription trial / active
 *  - low-stock products
 *  - customers with outstanding credit
 *  - full order lifecycle
 */
object SeedData {

    /**
     * Phone number given to the platform-level user created by seedPlatformUser.
     */
    const val PLATFORM_PHONE = "01700000000"
    /**
     * Every seeded user gets this same PIN, hashed with a salt built from that user's own id.
     */
    const val DEMO_PIN = "123456"

    /**
     * Seeds once per database. The guard only counts tenants, so a database holding any tenant
     * gets no plans, users or profiles from here either.
     */
    suspend fun seedIfEmpty(db: AppDatabase) {
        if (db.tenantDao().count() > 0) return
        // Wrapping both steps in one transaction means a failure part-way leaves no tenants, so
        // the count guard lets the next call try again from scratch.
        db.withTransaction {
            // seedAllDemoData (SeedAllDemoData.kt) seeds the plans, both tenants, the
            // platform user and Sunrise's subscription.
            seedAllDemoData(db)
            // Must run after the users exist, because seedDemoPlan returns without writing
            // anything when its user row is missing.
            ensureDemoTeamPlans(db)
        }
    }

    /**
     * Makes sure the two Sunrise demo team members have a daily target and commission plan.
     * Safe to call repeatedly: existing plans are left untouched.
     */
    suspend fun ensureDemoTeamPlans(db: AppDatabase) {
        // Both profiles are written in one transaction, so either both are written or neither is.
        db.withTransaction {
            // Sunrise sales rep
            seedDemoPlan(
                db,
                userId = "usr_sun_sales",
                tenantId = "tnt_sunrise",
                targetPaise = 3_000_000,        // ৳30,000/day
                commissionBps = 100,             // 1%
                routes = "Mirpur,Uttara",
            )
            // Sunrise warehouse user
            seedDemoPlan(
                db,
                userId = "usr_sun_wh",
                tenantId = "tnt_sunrise",
                targetPaise = 1_500_000,        // ৳15,000/day
                commissionBps = 50,             // 0.5%
                routes = "Mirpur,Gulshan",
            )
        }
    }

    /** Inserts an SR profile only if the user exists under the tenant and has no profile yet. */
    internal suspend fun seedDemoPlan(
        db: AppDatabase,
        userId: String,
        tenantId: String,
        targetPaise: Long,
        commissionBps: Int,
        routes: String,
    ) {
        // SR profiles are looked up by user id, so each user has at most one profile.
        val dao = db.srProfileDao()
        // An existing profile wins. A second call therefore changes nothing, even if the targets
        // below are later edited in this code.
        if (dao.byId(userId) != null) return          // already has a plan — don't overwrite manual edits
        // Returning silently lets this run before the user tables are seeded without failing; it
        // just writes nothing.
        val user = db.userDao().byId(userId) ?: return  // user not yet seeded
        // Guards against attaching a profile to a same-id user that belongs to another tenant.
        if (user.tenantId != tenantId) return
        // Profiles start active and stamped with the current time, not the tenant's creation time.
        dao.upsert(
            SrProfile(
                userId = userId,
                tenantId = tenantId,
                targetPaise = targetPaise,
                commissionBps = commissionBps,
                routes = routes,
                active = true,
                updatedAt = now(),
            ),
        )
    }

    /**
     * Inserts the three plan tiers. Prices are in poisha, so 99_900 is ৳999 a month, and sortOrder
     * fixes their display order from 1 to 3. The features string holds one entry per "|"-separated
     * segment.
     */
    internal suspend fun seedPlans(db: AppDatabase) {
        // These three prices must match planMonthly, which the subscription rows use for
        // pricePaise.
        db.planDao().insertAll(listOf(
            Plan(
                PlanCode.STARTER.name, "Starter", "For single-godown distributors",
                priceMonthlyPaise = 99_900, maxUsers = 3, maxProducts = 150,
                maxOrdersPerMonth = 500, maxWarehouses = 1, sortOrder = 1,
                features = "Sales orders|Stock & inventory|Customer ledger|VAT invoices|Basic reports",
            ),
            Plan(
                PlanCode.GROWTH.name, "Growth", "For multi-route operations",
                priceMonthlyPaise = 249_900, maxUsers = 10, maxProducts = 1_000,
                maxOrdersPerMonth = 3_000, maxWarehouses = 3, sortOrder = 2,
                features = "Everything in Starter|Multi-warehouse|Credit control|Purchase & stock-in|Route-wise reports|Role-based access",
            ),
            Plan(
                PlanCode.SCALE.name, "Scale", "For multi-warehouse distributors",
                priceMonthlyPaise = 599_900, maxUsers = 50, maxProducts = 1_000_000,
                maxOrdersPerMonth = 50_000, maxWarehouses = 20, sortOrder = 3,
                features = "Everything in Growth|Unlimited catalog|Field & van sales|API access|Priority support|Data export",
            ),
        ))
    }

    // ─────────────────────────── Tenant 1: Sunrise Distributors ───────────────────────────

    internal suspend fun seedSunrise(db: AppDatabase): Tenant {
        // Fixed ids such as this one are what ensureDemoTeamPlans and seedDemoPlan look up later,
        // so they must not change.
        val tid = "tnt_sunrise"
        // The tenant is dated 120 days back, but the history generated below covers only the last
        // 30 days, so every generated order passes the creation check.
        val created = daysAgo(120)
        // The plan is stored as the GROWTH code string with no trial end, which matches an ACTIVE
        // paid tenant.
        val tenant = Tenant(
            id = tid, name = "Sunrise Distributors", code = "SUN",
            ownerName = "Rafiqul Islam", phone = "01711111111",
            email = "rafiq@tenant1.example",
            address = "Plot 14, Tejgaon Industrial Area, Dhaka 1208",
            gstin = "002345671", planCode = "GROWTH", status = TenantStatus.ACTIVE,
            createdAt = created, trialEndsAt = null,
        )
        // The tenant row goes first so every later row can carry its id.
        db.tenantDao().insert(tenant)

        // Only the main warehouse is marked as the default, and it is the one that the sales
        // history draws stock from.
        val mainWh = Warehouse(
            id = "wh_sun_main", tenantId = tid, name = "Main Godown", code = "MAIN",
            address = "Tejgaon, Dhaka", isDefault = true, active = true,
        )
        val van1 = Warehouse(
            id = "wh_sun_van1", tenantId = tid, name = "Van 1 · Mirpur/Uttara",
            code = "VAN1", address = "Assigned to Shakib Hasan", isDefault = false, active = true,
        )
        val van2 = Warehouse(
            id = "wh_sun_van2", tenantId = tid, name = "Van 2 · Mohammadpur/Gulshan",
            code = "VAN2", address = "Assigned to Jahangir Alam", isDefault = false, active = true,
        )
        // Insertion order follows the list: main, then the two vans.
        listOf(mainWh, van1, van2).forEach { db.warehouseDao().insert(it) }

        // The list order matters. first() is treated as the owner for opening stock, and index 2
        // is taken as the sales rep further down.
        val users = listOf(
            seedUser("usr_sun_owner", tid, "Rafiqul Islam", "01711111111", "rafiq@tenant1.example", UserRole.OWNER, created),
            seedUser("usr_sun_admin", tid, "Nusrat Jahan", "01711111112", "nusrat@tenant1.example", UserRole.ADMIN, created),
            seedUser("usr_sun_sales", tid, "Shakib Hasan", "01711111113", "shakib@tenant1.example", UserRole.SALES, created),
            seedUser("usr_sun_acct", tid, "Tanvir Ahmed", "01711111114", "tanvir@tenant1.example", UserRole.ACCOUNTANT, created),
            seedUser("usr_sun_wh", tid, "Jahangir Alam", "01711111115", "jahangir@tenant1.example", UserRole.WAREHOUSE, created),
        )
        // Users are inserted before products so the opening-stock movements can name the owner as
        // their creator.
        users.forEach { db.userDao().insert(it) }

        // ── Products (SKU, category, prices in poisha, opening stock by warehouse) ──
        val catalog = listOf(
            ProductSeed("BEV-001", "FreshFizz Cola 750 ml", "FreshFizz", "Beverages", "pc", "750 ml", 4_500, 3_900, 15, "2202", 48, 1_200, 180),
            ProductSeed("BEV-002", "FreshFizz Lemon 750 ml", "FreshFizz", "Beverages", "pc", "750 ml", 4_500, 3_900, 15, "2202", 48, 960, 120),
            ProductSeed("BEV-003", "AquaPure Water 1 L", "AquaPure", "Beverages", "pc", "1 L", 2_000, 1_500, 15, "2201", 60, 1_800, 240),
            ProductSeed("BEV-004", "MangoGold Juice 1 L", "MangoGold", "Beverages", "pc", "1 L", 12_000, 10_400, 10, "2009", 24, 540, 96),
            ProductSeed("SNK-001", "CrispCo Classic Chips 90 g", "CrispCo", "Snacks", "pc", "90 g", 3_000, 2_600, 10, "2005", 72, 2_400, 300),
            ProductSeed("SNK-002", "CrispCo Masala Chips 90 g", "CrispCo", "Snacks", "pc", "90 g", 3_000, 2_600, 10, "2005", 72, 2_160, 240),
            ProductSeed("SNK-003", "Nibbles Mixture 200 g", "Nibbles", "Snacks", "pc", "200 g", 5_000, 4_400, 10, "2106", 36, 720, 120),
            ProductSeed("SNK-004", "ToastyMarie Biscuit 250 g", "Toasty", "Snacks", "pc", "250 g", 4_000, 3_500, 15, "1905", 48, 960, 144),
            ProductSeed("PC-001", "GlowCare Soap 100 g", "GlowCare", "Personal care", "pc", "100 g", 5_500, 4_700, 15, "3401", 60, 1_440, 180),
            ProductSeed("PC-002", "GlowCare Shampoo 340 ml", "GlowCare", "Personal care", "pc", "340 ml", 24_500, 21_400, 15, "3305", 18, 360, 48),
            ProductSeed("PC-003", "FreshNest Toothpaste 200 g", "FreshNest", "Personal care", "pc", "200 g", 11_000, 9_600, 15, "3306", 30, 600, 72),
            ProductSeed("PC-004", "SilkTouch Talc 400 g", "SilkTouch", "Personal care", "pc", "400 g", 21_000, 18_300, 15, "3304", 18, 300, 36),
            ProductSeed("HC-001", "HomeShine Detergent 1 kg", "HomeShine", "Home care", "pc", "1 kg", 18_000, 15_800, 15, "3402", 36, 660, 96),
            ProductSeed("HC-002", "Sparkle Dishwash Gel 750 ml", "Sparkle", "Home care", "pc", "750 ml", 21_000, 18_400, 15, "3402", 24, 432, 60),
            ProductSeed("HC-003", "CleanSweep Floor Cleaner 1 L", "CleanSweep", "Home care", "pc", "1 L", 24_000, 21_000, 15, "3402", 24, 360, 48),
            ProductSeed("DRY-001", "DairyBest Milk 500 ml", "DairyBest", "Dairy", "pc", "500 ml", 3_000, 2_700, 0, "0401", 60, 1_200, 240),
            ProductSeed("DRY-002", "DairyBest Curd 400 g", "DairyBest", "Dairy", "pc", "400 g", 4_500, 4_000, 5, "0403", 36, 480, 120),
            ProductSeed("STP-001", "Annapurna Atta 5 kg", "Annapurna", "Staples", "bag", "5 kg", 29_500, 26_800, 0, "1101", 20, 420, 40),
            ProductSeed("STP-002", "Annapurna Sunflower Oil 1 L", "Annapurna", "Staples", "pc", "1 L", 16_500, 15_200, 5, "1512", 30, 540, 72),
            ProductSeed("STP-003", "GoldenHarvest Basmati Rice 1 kg", "GoldenHarvest", "Staples", "pc", "1 kg", 14_000, 12_600, 5, "1006", 30, 600, 60),
        )
        // Product ids are numbered from 1 in catalog order, and creation times step one minute
        // apart. For example, the third item (i = 2) is stamped 120,000 ms after the tenant's
        // creation time.
        val products = catalog.mapIndexed { i, p ->
            Product(
                id = "prd_sun_${i + 1}", tenantId = tid, sku = p.sku, name = p.name,
                brand = p.brand, category = p.category, unit = p.unit, packSize = p.pack,
                mrpPaise = p.mrp, tradePricePaise = p.trade, taxPercent = p.tax,
                hsnCode = p.hsn, lowStockThreshold = p.threshold, active = true,
                createdAt = created + i * 60_000L,
            )
        }
        // All products must exist before any stock row or movement refers to them.
        products.forEach { db.productDao().insert(it) }

        // Opening stock — recorded as OPENING movements; van stock is split evenly between the two vans.
        catalog.forEachIndexed { i, p ->
            val prod = products[i]
            // Each product gets main-godown stock plus an OPENING movement. addOpeningStock skips
            // any quantity of zero or less.
            addOpeningStock(db, tid, prod, mainWh, p.openingMain, created, users.first().id)
            // Van stock is optional per product because openingVan defaults to 0.
            if (p.openingVan > 0) {
                // Integer halving: an openingVan of 180 gives 90 to each van. An odd total would
                // lose one unit, and every value in this catalog is even.
                addOpeningStock(db, tid, prod, van1, p.openingVan / 2, created, users.first().id)
                addOpeningStock(db, tid, prod, van2, p.openingVan / 2, created, users.first().id)
            }
        }

        // ── Customers (credit limits and opening dues in poisha) ──
        val customers = listOf(
            seedCustomer("cus_sun_1", tid, "Rahim Store", "Rahim Uddin", "01912000001", "Mirpur", 50_000_00, 1_250_00, "Shop 4, Mirpur 10, Dhaka"),
            seedCustomer("cus_sun_2", tid, "Karim Traders", "Karim Mia", "01912000002", "Mirpur", 30_000_00, 840_00, "Mirpur 1, Dhaka"),
            seedCustomer("cus_sun_3", tid, "Almas Super Shop", "Almas Hossain", "01912000003", "Mirpur", 150_000_00, 2_200_00, "Mirpur 6, Dhaka"),
            seedCustomer("cus_sun_4", tid, "Nabila Mini Mart", "Nabila Sultana", "01912000004", "Uttara", 40_000_00, 0, "Sector 4, Uttara, Dhaka"),
            seedCustomer("cus_sun_5", tid, "Bismillah Grocery", "Abul Kalam", "01912000005", "Uttara", 25_000_00, 320_00, "Sector 7, Uttara, Dhaka"),
            seedCustomer("cus_sun_6", tid, "Chowdhury Traders", "Imran Chowdhury", "01912000006", "Uttara", 60_000_00, 980_00, "Sector 10, Uttara, Dhaka"),
            seedCustomer("cus_sun_7", tid, "Sonali Traders", "Sohel Rana", "01912000007", "Mohammadpur", 80_000_00, 0, "Mohammadpur, Dhaka"),
            seedCustomer("cus_sun_8", tid, "Rupali Stores", "Rupali Das", "01912000008", "Mohammadpur", 20_000_00, 150_00, "Shyamoli, Dhaka"),
            seedCustomer("cus_sun_9", tid, "CityMart Express", "Farzana Akter", "01912000009", "Mohammadpur", 200_000_00, 4_500_00, "Dhanmondi, Dhaka"),
            seedCustomer("cus_sun_10", tid, "Mayer Dua Store", "Rahima Begum", "01912000010", "Gulshan", 35_000_00, 600_00, "Gulshan 1, Dhaka"),
            seedCustomer("cus_sun_11", tid, "Balaka Grocery", "Jasim Uddin", "01912000011", "Gulshan", 30_000_00, 0, "Banani, Dhaka"),
            seedCustomer("cus_sun_12", tid, "Modern Retail", "Nayeem Hossain", "01912000012", "Gulshan", 100_000_00, 1_800_00, "Gulshan 2, Dhaka"),
        )
        // Credit limits and opening dues are in poisha. For example, 50_000_00 is 5,000,000
        // poisha, or ৳50,000, and a due of 1_250_00 is ৳1,250. The opening due becomes the
        // starting ledger balance in generateSalesHistory.
        customers.forEach { db.customerDao().insert(it) }

        // ── History engine: 30 days of sales and payments ──
        val salesRep = users[2] // sales rep
        // The vans only seed the in-memory stock map; sales are always taken from mainWh.
        val vans = listOf(van1, van2)
        // A fixed seed gives the same draw sequence each run. Because tOrder is capped by now()
        // and the status depends on the clock, the number of draws, and so the generated history,
        // can still differ between runs.
        val rand = Random(42)
        // daysBack = 29 covers 30 calendar days including today. Today gets exactly three
        // attempted orders, and each earlier day gets 0–2.
        generateSalesHistory(
            db = db, tid = tid, created = created, products = products,
            customers = customers, mainWh = mainWh, vans = vans, salesRep = salesRep,
            daysBack = 29, ordersToday = 3, rand = rand,
            // history deducts sales from the main warehouse opening stock
            openingStock = catalog.mapIndexed { i, p -> i to p.openingMain }.toMap(),
        )
        // The tenant is returned to the caller for any rows it still needs to attach.
        return tenant
    }

    // ─────────────────────────── Tenant 2: Meghna Traders ───────────────────────────

    internal suspend fun seedMeghna(db: AppDatabase) {
        // A fixed tenant id. Its last three characters, "hna", become the prefix of this tenant's
        // order ids.
        val tid = "tnt_meghna"
        // This tenant is only six days old, so its history and trial dates are measured from a
        // recent start.
        val created = daysAgo(6)
        // TRIAL status with a future trial end. daysAgo with a negative argument gives a time in
        // the future.
        val tenant = Tenant(
            id = tid, name = "Meghna Traders", code = "MEG",
            ownerName = "Farhan Kabir", phone = "01811111111",
            email = "farhan@tenant2.example",
            address = "22 Station Road, Agrabad, Chattogram 4000",
            gstin = "003456782", planCode = "STARTER", status = TenantStatus.TRIAL,
            createdAt = created, trialEndsAt = daysAgo(-8), // ends in 8 days
        )
        // The tenant row is inserted before its warehouse and users, which carry its id.
        db.tenantDao().insert(tenant)

        // This is the tenant's only warehouse and the default, so opening stock and sales history
        // both use it.
        val wh = Warehouse(
            id = "wh_meg_main", tenantId = tid, name = "Central Store", code = "STORE",
            address = "Agrabad, Chattogram", isDefault = true, active = true,
        )
        db.warehouseDao().insert(wh)

        // The owner is the creator recorded on this tenant's opening-stock movements.
        val owner = seedUser("usr_meg_owner", tid, "Farhan Kabir", "01811111111", "farhan@tenant2.example", UserRole.OWNER, created)
        // This user is the sales rep passed to generateSalesHistory for this tenant.
        val sales = seedUser("usr_meg_sales", tid, "Rumana Akter", "01811111112", "rumana@tenant2.example", UserRole.SALES, created)
        db.userDao().insert(owner)
        db.userDao().insert(sales)

        // No openingVan values are given, so they default to 0. This tenant has no vans.
        val catalog = listOf(
            ProductSeed("MEG-001", "FreshFizz Cola 750 ml", "FreshFizz", "Beverages", "pc", "750 ml", 4_500, 3_950, 15, "2202", 24, 360),
            ProductSeed("MEG-002", "AquaPure Water 1 L", "AquaPure", "Beverages", "pc", "1 L", 2_000, 1_550, 15, "2201", 36, 600),
            ProductSeed("MEG-003", "CrispCo Classic Chips 90 g", "CrispCo", "Snacks", "pc", "90 g", 3_000, 2_650, 10, "2005", 36, 480),
            ProductSeed("MEG-004", "GlowCare Soap 100 g", "GlowCare", "Personal care", "pc", "100 g", 5_500, 4_800, 15, "3401", 24, 300),
            ProductSeed("MEG-005", "HomeShine Detergent 1 kg", "HomeShine", "Home care", "pc", "1 kg", 18_000, 16_000, 15, "3402", 18, 240),
            ProductSeed("MEG-006", "DairyBest Milk 500 ml", "DairyBest", "Dairy", "pc", "500 ml", 3_000, 2_750, 0, "0401", 24, 300),
            ProductSeed("MEG-007", "Annapurna Atta 5 kg", "Annapurna", "Staples", "bag", "5 kg", 29_500, 27_200, 0, "1101", 12, 180),
            ProductSeed("MEG-008", "ChaiPoint Tea 250 g", "ChaiPoint", "Beverages", "pc", "250 g", 15_000, 13_200, 5, "0902", 18, 240),
            ProductSeed("MEG-009", "SnackJoy Namkeen 150 g", "SnackJoy", "Snacks", "pc", "150 g", 4_000, 3_450, 10, "2106", 36, 360),
            ProductSeed("MEG-010", "SilkTouch Talc 400 g", "SilkTouch", "Personal care", "pc", "400 g", 21_000, 18_800, 15, "3304", 12, 120),
        )
        // Positional arguments, so their order must follow the Product constructor's parameter
        // order exactly. The final two are the active flag and a creation time one minute apart
        // per item.
        val products = catalog.mapIndexed { i, p ->
            Product("prd_meg_${i + 1}", tid, p.sku, p.name, p.brand, p.category, p.unit, p.pack,
                p.mrp, p.trade, p.tax, p.hsn, p.threshold, true, created + i * 60_000L)
        }
        products.forEach { db.productDao().insert(it) }
        // All opening stock goes to the single warehouse and is attributed to the owner.
        catalog.forEachIndexed { i, p -> addOpeningStock(db, tid, products[i], wh, p.openingMain, created, owner.id) }

        val customers = listOf(
            seedCustomer("cus_meg_1", tid, "Sarker Store", "Sanjay Sarker", "01812000001", "Agrabad", 30_000_00, 450_00, "Agrabad, Chattogram"),
            seedCustomer("cus_meg_2", tid, "Pooja Supermart", "Pooja Das", "01812000002", "Agrabad", 75_000_00, 0, "Chawkbazar, Chattogram"),
            seedCustomer("cus_meg_3", tid, "Sathi Provision", "Ramesh Das", "01812000003", "GEC", 20_000_00, 220_00, "GEC Circle, Chattogram"),
            seedCustomer("cus_meg_4", tid, "Chattogram Fresh Mart", "Ayesha Siddika", "01812000004", "GEC", 50_000_00, 0, "Nasirabad, Chattogram"),
            seedCustomer("cus_meg_5", tid, "Ganesh Stores", "Ganesh Shil", "01812000005", "Halishahar", 25_000_00, 125_00, "Halishahar, Chattogram"),
        )
        // Customers must exist before the history writes orders and ledger rows that name them.
        customers.forEach { db.customerDao().insert(it) }

        // daysBack = 9 asks for ten days, but the tenant was created six days ago, so orders drawn
        // for days 9 to 7 fail the creation check and are dropped.
        generateSalesHistory(
            db = db, tid = tid, created = created, products = products,
            customers = customers, mainWh = wh, vans = emptyList(), salesRep = sales,
            daysBack = 9, ordersToday = 1, rand = Random(7),
            openingStock = catalog.mapIndexed { i, p -> i to p.openingMain }.toMap(),
        )

        // Meghna is on a TRIAL, not an active paid subscription — recorded explicitly.
        seedSubscription(db, tenant, PlanCode.STARTER, SubscriptionStatus.TRIALING, daysOld = 6, renewInDays = 8)
    }

    // ─────────────────────────── Helpers ───────────────────────────

    private fun seedUser(id: String, tid: String?, name: String, phone: String, email: String, role: UserRole, createdAt: Long): User {
        // The salt depends only on the user id, so the same user always gets the same hash for
        // DEMO_PIN.
        val salt = "demo-salt-$id"
        // lastLoginAt starts null, so a seeded user shows no login until a real one happens.
        return User(
            id = id, tenantId = tid, name = name, phone = phone, email = email,
            role = role, pinHash = PinCodec.hash(DEMO_PIN, salt), pinSalt = salt,
            active = true, createdAt = createdAt, lastLoginAt = null,
        )
    }

    /**
     * The platform user has a null tenant id and PLATFORM_ADMIN role. It is dated 200 days back,
     * earlier than either tenant.
     */
    internal suspend fun seedPlatformUser(db: AppDatabase) {
        db.userDao().insert(
            seedUser("usr_platform", null, "Raltalio Ops", PLATFORM_PHONE,
                "ops@platform.example", UserRole.PLATFORM_ADMIN, daysAgo(200)),
        )
    }

    /**
     * Writes one subscription row per tenant. daysOld sets the start date in the past and
     * renewInDays sets the renewal date that many days ahead.
     */
    internal suspend fun seedSubscription(
        db: AppDatabase, tenant: Tenant, plan: PlanCode, status: SubscriptionStatus,
        daysOld: Long, renewInDays: Long,
    ) {
        // The id is derived from the tenant id as sub_ followed by it, so a second call for the
        // same tenant reuses the same id.
        val dao = db.subscriptionDao()
        // A trialing subscription is priced at 0. Any other status takes the monthly price from
        // planMonthly.
        dao.insert(
            Subscription(
                id = "sub_${tenant.id}", tenantId = tenant.id, planCode = plan.name,
                status = status, startedAt = daysAgo(daysOld), renewsAt = daysAgo(-renewInDays),
                seats = 1,
                pricePaise = if (status == SubscriptionStatus.TRIALING) 0 else planMonthly(plan),
            ),
        )
    }

    /**
     * Must stay equal to the prices in seedPlans: 999_00 is 99,900 poisha, the Starter
     * priceMonthlyPaise.
     */
    private fun planMonthly(plan: PlanCode) = when (plan) {
        PlanCode.STARTER -> 999_00L
        // 2_499_00 is 249,900 poisha, the Growth priceMonthlyPaise in seedPlans.
        PlanCode.GROWTH -> 2_499_00L
        // 5_999_00 is 599,900 poisha, the Scale priceMonthlyPaise.
        PlanCode.SCALE -> 5_999_00L
    }

    /**
     * Builds a Customer positionally. Two fields are passed as empty strings, the customer is
     * active, and every seeded customer is dated 90 days back.
     */
    private fun seedCustomer(
        id: String, tid: String, name: String, contact: String, phone: String,
        route: String, creditLimit: Long, opening: Long, address: String,
    ): Customer =
        Customer(id, tid, name, contact, phone, "", address, route, "", creditLimit, opening, true, daysAgo(90))

    /**
     * Writes the stock row and its matching OPENING movement. Both are stamped with the tenant's
     * creation time.
     */
    private suspend fun addOpeningStock(
        db: AppDatabase, tid: String, product: Product, wh: Warehouse, qty: Int, created: Long, userId: String,
    ) {
        // A quantity of zero or less writes neither a stock row nor a movement. This is how
        // products with no van stock are skipped.
        if (qty <= 0) return
        val stockDao = db.stockDao()
        // The row is written with qty as its quantity, keyed by product and warehouse.
        stockDao.upsert(StockItem(product.id, wh.id, tid, qty, created))
        // The movement carries the full quantity as a positive delta, valued at the product's
        // trade price.
        db.movementDao().insert(
            StockMovement(
                id = newId("mov"), tenantId = tid, productId = product.id, warehouseId = wh.id,
                type = MovementType.OPENING, qtyDelta = qty, unitCostPaise = product.tradePricePaise,
                refType = "opening", refId = null, note = "Opening stock", createdAt = created,
                createdBy = userId,
            ),
        )
    }

    /**
     * Synthesizes a trading history over the last [daysBack] days: orders across the days,
     * a mix of cash/credit payments and occasional partial payments.
     *
     *  - Invoices (debits) and payments (credits) are written to the ledger in chronological order.
     *  - Stock deductions from the main warehouse produce SALE movements tied to the orders.
     */
    private suspend fun generateSalesHistory(
        db: AppDatabase,
        tid: String,
        created: Long,
        products: List<Product>,
        customers: List<Customer>,
        mainWh: Warehouse,
        vans: List<Warehouse>,
        salesRep: User,
        daysBack: Int,
        ordersToday: Int,
        rand: Random,
        openingStock: Map<Int, Int>,
    ) {
        // Base stock: main warehouse plus vans (12% of main quantity per van)
        val stock = HashMap<Pair<String, String>, Int>()
        // The map key is a pair of product id and warehouse id. openingStock maps a catalog index
        // to a quantity, and that index is looked up in products, so the two lists must line up.
        openingStock.forEach { (idx, qty) ->
            stock[products[idx].id to mainWh.id] = qty
            vans.forEach { v -> stock[products[idx].id to v.id] = (qty * 0.12).toInt() }
        }

        // ---- Pass 1: generate orders, oldest day first ----

        // Running customer balances, starting from the opening balances
        val runningBalances = customers.associate { it.id to it.openingBalancePaise }.toMutableMap()

        // Orders are held in memory until every order for every day has been generated.
        val generatedOrders = ArrayList<SeedOrder>()
        // The sequence number feeds both the order id and the SO- number, so the two always match.
        var orderSeq = 1
        // Read once so all the caps and the 4-hour check compare against one instant.
        val currentTime = now()

        // The loop variable daysAgo hides the imported daysAgo function inside this loop. Counting
        // down means days are visited oldest first.
        for (daysAgo in daysBack downTo 0) {
            // 0–2 orders on past days and a fixed count today. A dropped attempt still uses up its
            // random draws.
            val n = if (daysAgo == 0) ordersToday else rand.nextInt(0, 3) // 0–2 orders per day
            repeat(n) {
                // Draws an hour from 9 to 17 and a minute from 0 to 59.
                val hr = rand.nextInt(9, 18)
                val minute = rand.nextInt(0, 60)
                // For example, today at 17:40 with the clock at 10:00 gives 09:45. Orders for
                // later today are pulled back to 15 minutes before now.
                val tOrder = min(at(daysAgo.toLong(), hr, minute), currentTime - 15 * 60_000L) // at least 15 minutes ago
                // Skips only this iteration; the remaining attempts for the day still run.
                if (tOrder < created) return@repeat // no orders before tenant's creation

                // Customers are drawn uniformly, so one customer can get several orders on the
                // same day.
                val cust = customers[rand.nextInt(customers.size)]
                // With the clock at 10:00, an order placed at 05:00 is closed, and one capped to
                // 09:45 is not.
                val closed = tOrder < currentTime - 4 * 60 * 60_000L // placed 4h+ ago → assume closed/delivered
                // it is the repeat index, so only the day's last attempt can be forced to
                // CONFIRMED, and only when it is not yet closed. Any other order is a DRAFT 6% of
                // the time, otherwise DELIVERED if closed or CONFIRMED if not.
                val status = if (!closed && it == n - 1) {
                    OrderStatus.CONFIRMED // last order of the day still open: awaiting pack/deliver
                } else if (rand.nextInt(100) < 6) {
                    OrderStatus.DRAFT
                } else if (closed) {
                    OrderStatus.DELIVERED
                } else {
                    OrderStatus.CONFIRMED
                }

                // 2–4 distinct products, because the list is shuffled and then the first few are
                // taken.
                val lines = rand.nextInt(2, 5)
                val picked = products.shuffled(rand).take(lines)
                // The three totals are summed line by line and later make up the order header and
                // its ledger invoice.
                val items = ArrayList<OrderItem>()
                var subtotal = 0L; var discount = 0L; var tax = 0L

                // orderSeq advances only for kept orders, so a discarded order's number goes to
                // the next one. Both tenants start at 1, and the last three characters of the
                // tenant id keep the ids apart: "tnt_sunrise" gives ord_ise_001 and "tnt_meghna"
                // gives ord_hna_001.
                val orderId = "ord_${tid.takeLast(3)}_${orderSeq.toString().padStart(3, '0')}"
                // Every line is priced against the main warehouse only; van stock is never drawn
                // down.
                picked.forEach { prod ->
                    val key = prod.id to mainWh.id
                    val onHand = stock[key] ?: 0
                    // A product that has run out is left off the order. If every picked product is
                    // out, the order is dropped below.
                    if (onHand <= 0) return@forEach
                    val qty = when (status) {
                        // Draft quantities (1–4) ignore stock on hand, because drafts change
                        // neither the stock map nor the stock rows.
                        OrderStatus.DRAFT -> rand.nextInt(1, 5) // drafts don't commit stock
                        else -> min(onHand, rand.nextInt(2, 9))
                    }
                    // Lines with a non-positive quantity are skipped, like out-of-stock products.
                    if (qty <= 0) return@forEach
                    val unit = prod.tradePricePaise
                    // 30% of lines pass a value of 1–3 as the last argument to Pricing.price; the
                    // rest pass 0.
                    val bonus = if (rand.nextInt(100) < 30) rand.nextInt(1, 4) else 0
                    // Pricing.price returns the line's quantity, unit price, discount, tax, base
                    // and total, and these are copied straight into the OrderItem.
                    val line = Pricing.price(prod.id, unit, prod.taxPercent, qty, bonus)
                    items += OrderItem(
                        id = newId("oi"), orderId = orderId, tenantId = tid,
                        productId = prod.id, productName = prod.name, sku = prod.sku,
                        qty = line.qty, unitPricePaise = line.unitPricePaise,
                        discountPaise = line.discountPaise, taxPercent = line.taxPercent,
                        lineTotalPaise = line.lineTotalPaise,
                    )
                    // subtotal collects the base amounts, with discount and tax summed beside it.
                    // The header total is derived from these three, not from the line totals.
                    subtotal += line.basePaise; discount += line.discountPaise; tax += line.taxPaise
                    if (status != OrderStatus.DRAFT) {
                        // The in-memory count and the StockItem row both drop by the sale, which
                        // is recorded as a negative SALE movement.
                        stock[key] = onHand - qty
                        // The row is written with the remaining quantity and the sale time. Later
                        // sales of the same product overwrite it, so it ends up with the last sale
                        // processed, not the latest time.
                        db.stockDao().upsert(StockItem(prod.id, mainWh.id, tid, onHand - qty, tOrder))
                        db.movementDao().insert(
                            StockMovement(
                                id = newId("mov"), tenantId = tid, productId = prod.id,
                                warehouseId = mainWh.id, type = MovementType.SALE, qtyDelta = -qty,
                                unitCostPaise = unit, refType = "order", refId = orderId,
                                note = "Sale · ${cust.name}", createdAt = tOrder, createdBy = salesRep.id,
                            ),
                        )
                    }
                }
                // No line survived, so nothing is kept. orderSeq has not moved, so the next kept
                // order takes this id and number.
                if (items.isEmpty()) return@repeat

                // For example, a base of 10,000, a discount of 500 and tax of 950 give a total of
                // 10,450 poisha.
                val total = subtotal - discount + tax
                // A draft has no confirmation time. Every other order is confirmed 20 minutes
                // after it was placed, and that time is used for its invoice.
                val confirmedAt = if (status == OrderStatus.DRAFT) null else tOrder + 20 * 60_000L
                // Only DELIVERED orders get a delivery time, 3 hours after placing.
                val deliveredAt = if (status == OrderStatus.DELIVERED) tOrder + 3 * 60 * 60_000L else null

                // Draws 0–9, giving CASH 30%, BKASH 20%, NAGAD 10%, BANK 10% and CREDIT 30%. The
                // draw happens for drafts too, so their mode is still stored.
                val mode = when (rand.nextInt(10)) {
                    in 0..2 -> PaymentMode.CASH
                    in 3..4 -> PaymentMode.BKASH
                    5 -> PaymentMode.NAGAD
                    6 -> PaymentMode.BANK
                    else -> PaymentMode.CREDIT
                }

                // Payments are collected here and written to the ledger in the timeline pass below
                val paymentPlans = ArrayList<SeedPayment>()
                // Drafts and zero totals get no payment at all, whatever mode was drawn.
                if (status != OrderStatus.DRAFT && total > 0) {
                    when (mode) {
                        // The three immediate modes are settled in full 5 minutes after placing.
                        PaymentMode.CASH, PaymentMode.BKASH, PaymentMode.NAGAD ->
                            paymentPlans += SeedPayment(cust.id, orderId, total, tOrder + 5 * 60_000L, mode)
                        // Bank payments land 2 days later, but never later than one minute before
                        // now.
                        PaymentMode.BANK ->
                            paymentPlans += SeedPayment(cust.id, orderId, total, min(tOrder + 2 * 24 * 60 * 60_000L, currentTime - 60_000L), mode)
                        PaymentMode.CREDIT -> {
                            // 45% paid in full, 25% partially paid (30–60%), 30% unpaid
                            val roll = rand.nextInt(100)
                            // Rolls under 45 pay in full, rolls from 45 to 69 pay in part, and the
                            // rest add no payment, so the whole total stays on the customer's
                            // balance.
                            when {
                                // The full payment comes 1–8 days after the order, capped at one
                                // minute before now.
                                roll < 45 -> paymentPlans += SeedPayment(
                                    cust.id, orderId, total,
                                    min(tOrder + rand.nextInt(1, 9) * 24 * 60 * 60_000L, currentTime - 60_000L),
                                    PaymentMode.CREDIT,
                                )
                                // A partial payment comes 1–5 days after the order, with the same
                                // cap.
                                roll < 70 -> {
                                    // A 30–60% share of the
                                    // total. Multiplying before dividing means integer division
                                    // loses under one poisha, e.g. 45 × 10,000 / 100 = 4,500.
                                    val partialPaise = rand.nextInt(30, 61) * total / 100
                                    // Only part of the total is paid, so the difference stays on
                                    // the ledger balance.
                                    paymentPlans += SeedPayment(
                                        cust.id, orderId, partialPaise,
                                        min(tOrder + rand.nextInt(1, 6) * 24 * 60 * 60_000L, currentTime - 60_000L),
                                        PaymentMode.CREDIT,
                                    )
                                }
                            }
                        }
                    }
                }

                // paidPaise is the sum of the planned payments. It is 0 for unpaid credit and
                // drafts.
                val paidAmount = paymentPlans.sumOf { it.amountPaise }

                // A four-digit, zero-padded number: a sequence of 7 gives SO-0007.
                val orderNo = "SO-%04d".format(orderSeq)
                // Incremented only here, after the order has survived every skip.
                orderSeq++

                generatedOrders += SeedOrder(
                    Order(
                        id = orderId, tenantId = tid, orderNo = orderNo,
                        customerId = cust.id, customerNameSnapshot = cust.name, warehouseId = mainWh.id,
                        status = status, subtotalPaise = subtotal, discountPaise = discount,
                        taxPaise = tax, totalPaise = total, paidPaise = paidAmount,
                        paymentMode = mode, placedAt = tOrder, confirmedAt = confirmedAt,
                        deliveredAt = deliveredAt, salesRepId = salesRep.id, salesRepName = salesRep.name,
                        note = "",
                    ),
                    items = items,
                    payments = paymentPlans,
                )
            }
        }

        // ---- Pass 2: insert each order followed by its items ----
        generatedOrders.forEach { seedOrder ->
            db.orderDao().insert(seedOrder.order)
            // Each batch of items carries the id of the order inserted just before it.
            db.orderDao().insertItems(seedOrder.items)
        }

        // ---- Pass 3: interleave invoices and payments into the ledger in time order ----

        // Invoice and payment events across all generated orders
        data class Event(val customerId: String, val at: Long, val type: LedgerType, val refId: String?, val debit: Long, val credit: Long, val note: String)
        // Holds invoices and payments from all orders so they can be replayed in time order.
        val timeline = ArrayList<Event>()

        generatedOrders.forEach { seedOrder ->
            val o = seedOrder.order
            // Invoices: confirmed & delivered orders
            if (o.status == OrderStatus.CONFIRMED || o.status == OrderStatus.DELIVERED) {
                // Drafts produce no invoice. The invoice debits the full total at the confirmation
                // time.
                timeline += Event(o.customerId, o.confirmedAt ?: o.placedAt, LedgerType.INVOICE, o.id, o.totalPaise, 0, "Invoice ${o.orderNo}")
            }
            /**
             * Each planned payment becomes a credit at its own time, referencing its order id.
             */
            seedOrder.payments.forEach { p ->
                timeline += Event(p.customerId, p.at, LedgerType.PAYMENT, p.orderId, 0, p.amountPaise, "Payment · ${p.mode.label}")
            }
        }

        // Events are sorted by time, and refId breaks ties. Because the sort is stable, an invoice
        // and payment with the same time and order keep their insertion order, invoice first. A
        // cash payment (+5 min) falls before its invoice (+20 min): a balance of 125,000 with a
        // 20,000 order drops to 105,000 and then returns to 125,000.
        timeline.sortedWith(compareBy({ it.at }, { it.refId ?: "" })).forEach { ev ->
            val bal = (runningBalances[ev.customerId] ?: 0L) + ev.debit - ev.credit
            runningBalances[ev.customerId] = bal
            // One ledger row per event. balanceAfterPaise records the running balance at that
            // point in the sorted order.
            db.ledgerDao().insert(
                LedgerEntry(
                    id = newId("led"), tenantId = tid, customerId = ev.customerId, type = ev.type,
                    refId = ev.refId, debitPaise = ev.debit, creditPaise = ev.credit,
                    balanceAfterPaise = bal, note = ev.note, createdAt = ev.at, createdBy = salesRep.id,
                ),
            )
        }
    }

    /**
     * One catalog entry. mrp and trade are in poisha, tax is a percent, and threshold becomes
     * lowStockThreshold. openingVan is the total across both vans, halved per van.
     */
    private data class ProductSeed(
        val sku: String, val name: String, val brand: String, val category: String,
        val unit: String, val pack: String, val mrp: Long, val trade: Long,
        val tax: Int, val hsn: String, val threshold: Int,
        val openingMain: Int, val openingVan: Int = 0,
    )

    /**
     * Carries an order with its items and planned payments from the generating pass to the insert
     * and ledger passes.
     */
    private data class SeedOrder(
        val order: Order,
        val items: List<OrderItem>,
        val payments: List<SeedPayment>,
    )

    /**
     * A payment planned for the ledger pass. at is its ledger time, and it is always capped to
     * before the captured current time.
     */
    private data class SeedPayment(
        val customerId: String,
        val orderId: String,
        val amountPaise: Long,
        val at: Long,
        val mode: PaymentMode,
    )
}
