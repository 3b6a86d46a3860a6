/*
 * Wraps the Room database for catalog and stock work. The observe methods return the DAO flows
 * unchanged. The suspend writers validate their input and wrap the outcome in Result through
 * runCatching, so messages from require, check and error reach the caller as failures. Every stock
 * change goes through addStock or adjustStock. Each of these reads the current quantity, upserts
 * the StockItem and inserts a StockMovement inside one withTransaction block. Before inserting,
 * saveProduct and addWarehouse call entitlementsFor to compare live usage counts with the tenant's
 * plan limits.
 */
package com.raltalio.app.core.repo

import androidx.room.withTransaction
import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.Product
import com.raltalio.app.core.db.StockItem
import com.raltalio.app.core.db.StockMovement
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.db.WarehouseStock
import com.raltalio.app.core.model.Entitlements
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.core.util.Validators
import com.raltalio.app.core.util.newId
import com.raltalio.app.core.util.now
import com.raltalio.app.core.util.startOfMonth
import kotlinx.coroutines.flow.Flow

/**
 * Catalog data access: every stock write is transactional, and every
 * arrival leaves a movement behind.
 */
class CatalogRepository(private val db: AppDatabase) {

    fun observeProducts(tenantId: String): Flow<List<StockRow>> =
        db.productDao().observeWithStock(tenantId)

    fun observeProductsAt(tenantId: String, warehouseId: String): Flow<List<StockRow>> =
        db.productDao().observeWithStockAt(tenantId, warehouseId)

    fun observeLowStock(tenantId: String): Flow<List<StockRow>> =
        db.productDao().observeLowStock(tenantId)

    fun observeProduct(productId: String): Flow<Product?> = db.productDao().observeById(productId)

    fun observeStockRow(productId: String, tenantId: String): Flow<StockRow?> =
        db.productDao().observeStockRow(productId, tenantId)

    fun observeWarehouseStock(productId: String): Flow<List<WarehouseStock>> =
        db.stockDao().observeByWarehouse(productId)

    fun observeWarehouses(tenantId: String): Flow<List<Warehouse>> =
        db.warehouseDao().observeForTenant(tenantId)

    fun observeMovements(tenantId: String): Flow<List<StockMovement>> =
        db.movementDao().observeRecent(tenantId)

    fun observeProductMovements(productId: String): Flow<List<StockMovement>> =
        db.movementDao().observeForProduct(productId)

    /** Warehouses of one tenant. */
    suspend fun warehouses(tenantId: String): List<Warehouse> = db.warehouseDao().forTenant(tenantId)

    /**
     * Prefers the warehouse the DAO flags as default, otherwise takes the first one the tenant
     * query returns, and yields null only when the tenant has no warehouses.
     */
    suspend fun defaultWarehouse(tenantId: String): Warehouse? =
        db.warehouseDao().defaultFor(tenantId) ?: db.warehouseDao().forTenant(tenantId).firstOrNull()

    suspend fun product(productId: String): Product? = db.productDao().byId(productId)

    /**
     * Create or update a product. SKU is unique per tenant.
     */
    suspend fun saveProduct(
        tenantId: String,
        existing: Product?,
        input: ProductInput,
        actorId: String,
        openingQty: Int = 0,
    ): Result<Product> = runCatching {
        val name = Validators.cleanName(input.name)
        require(name.isNotBlank()) { "Product name is required" }
        // The SKU is normalised before both the duplicate lookup and storage, so " ab-12 " and
        // "AB-12" collide as the same SKU.
        val sku = input.sku.trim().uppercase()
        require(sku.isNotBlank()) { "SKU is required" }
        // Prices are in paise and a zero trade price is rejected.
        require(input.tradePricePaise > 0) { "Trade price must be greater than zero" }
        // An equal MRP is allowed: a trade price of 5000 with an MRP of 5000 passes, while an MRP
        // of 4999 fails.
        require(input.mrpPaise >= input.tradePricePaise) { "MRP can't be lower than the trade price" }
        // The range is inclusive, so both 0 and 15 are accepted.
        require(input.taxPercent in 0..15) { "VAT must be between 0 and 15%" }
        require(input.lowStockThreshold >= 0) { "Low-stock alert must be zero or more" }
        require(openingQty >= 0) { "Opening quantity can't be negative" }
        // Opening stock is refused on edits, so stock for an existing product changes only through
        // receiveStock or adjustStock.
        require(existing == null || openingQty == 0) { "Opening stock can only be entered for a new product" }

        if (existing == null) {
            // The duplicate check, the plan cap, the insert and the opening stock share one
            // transaction, so a later failure such as a missing warehouse rolls back the product
            // insert as well.
            db.withTransaction {
                db.productDao().bySku(tenantId, sku)?.let { error("SKU $sku is already used") }
                // Plan gate: product catalogue cap.
                val e = entitlementsFor(tenantId)
                // With maxProducts 50, a count of 49 lets the insert proceed, while a count of 50
                // throws an IllegalStateException that runCatching turns into a failure.
                check(e.usedProducts < e.maxProducts) {
                    "Your ${e.planName} plan allows ${e.maxProducts} products. Upgrade to add more."
                }
                val created = Product(
                    id = newId("prd"),
                    tenantId = tenantId,
                    sku = sku,
                    name = name,
                    brand = input.brand.trim(),
                    category = input.category.trim(),
                    unit = input.unit.trim().ifBlank { "pc" },
                    packSize = input.packSize.trim(),
                    mrpPaise = input.mrpPaise,
                    tradePricePaise = input.tradePricePaise,
                    taxPercent = input.taxPercent,
                    hsnCode = input.hsnCode.trim(),
                    lowStockThreshold = input.lowStockThreshold,
                    active = input.active,
                    createdAt = now(),
                )
                db.productDao().insert(created)
                if (openingQty > 0) {
                    // Because defaultWarehouse falls back to the first warehouse, opening stock
                    // needs at least one warehouse but not one flagged as default.
                    val wh = defaultWarehouse(tenantId)
                        ?: error("Set up a warehouse before adding opening stock")
                    // Passes the opening quantity with a unit cost of 0 and an empty note; for the
                    // OPENING type, addStock stores a null cost and the note "Opening stock".
                    addStock(StockInInput(created.id, wh.id, openingQty, 0, ""), actorId, tenantId, MovementType.OPENING)
                }
                created
            }
        } else {
            // On update, a matching SKU is acceptable only when it belongs to the product being
            // edited.
            db.productDao().bySku(tenantId, sku)?.let {
                if (it.id != existing.id) error("SKU $sku is already used")
            }
            // copy keeps id, tenantId and createdAt from the stored product.
            val updated = existing.copy(
                sku = sku, name = name, brand = input.brand.trim(), category = input.category.trim(),
                unit = input.unit.trim().ifBlank { "pc" }, packSize = input.packSize.trim(),
                mrpPaise = input.mrpPaise, tradePricePaise = input.tradePricePaise,
                taxPercent = input.taxPercent, hsnCode = input.hsnCode.trim(),
                lowStockThreshold = input.lowStockThreshold, active = input.active,
            )
            db.productDao().update(updated)
            // Keep order lines in step with the rename.
            db.orderDao().renameItemForProduct(tenantId, updated.id, updated.name)
            updated
        }
    }

    /** Current plan snapshot with live usage counts. */
    private suspend fun entitlementsFor(tenantId: String): Entitlements {
        val tenant = db.tenantDao().byId(tenantId) ?: error("Workspace not found")
        val plan = db.planDao().byCode(tenant.planCode) ?: error("Plan not found")
        // A plan code with no matching PlanCode constant falls back to STARTER instead of failing,
        // while the name and limits still come from the plan row.
        val code = runCatching { PlanCode.valueOf(plan.code) }.getOrDefault(PlanCode.STARTER)
        // Usage counts are queried fresh on each call. Features are stored pipe-separated, so
        // "a|b||" becomes [a, b].
        return Entitlements(
            planCode = code,
            planName = plan.name,
            pricePaise = plan.priceMonthlyPaise,
            maxUsers = plan.maxUsers,
            maxProducts = plan.maxProducts,
            maxOrdersPerMonth = plan.maxOrdersPerMonth,
            maxWarehouses = plan.maxWarehouses,
            features = plan.features.split("|").filter { it.isNotBlank() },
            usedUsers = db.userDao().activeCount(tenantId),
            usedProducts = db.productDao().activeCount(tenantId),
            usedOrdersThisMonth = db.orderDao().countSince(tenantId, startOfMonth()),
            usedWarehouses = db.warehouseDao().activeCount(tenantId),
        )
    }

    /**
     * Writes a copy with only the active flag changed, and records no stock movement.
     */
    suspend fun setProductActive(product: Product, active: Boolean): Result<Unit> = runCatching {
        db.productDao().update(product.copy(active = active))
    }

    /**
     * Goods received → stock up + movement, atomically.
     */
    suspend fun receiveStock(input: StockInInput, actorId: String, tenantId: String): Result<Unit> =
        runCatching {
            // Arrivals through this path are tagged PURCHASE, and any exception from addStock
            // becomes a Result failure.
            addStock(input, actorId, tenantId, MovementType.PURCHASE)
        }

    private suspend fun addStock(
        input: StockInInput,
        actorId: String,
        tenantId: String,
        type: MovementType,
    ) {
        // The checks and lookups run before the transaction opens; when saveProduct calls this
        // method, its exceptions propagate into saveProduct's transaction and runCatching.
        require(input.qty > 0) { "Quantity must be greater than zero" }
        val product = db.productDao().byId(input.productId) ?: error("Product not found")
        // Both the product and the warehouse must belong to the calling tenant.
        require(product.tenantId == tenantId) { "Product does not belong to this workspace" }
        val warehouse = db.warehouseDao().byId(input.warehouseId) ?: error("Warehouse not found")
        require(warehouse.tenantId == tenantId) { "Warehouse does not belong to this workspace" }
        db.withTransaction {
            // A missing stock row counts as 0: receiving 10 into an empty line stores 10, and
            // receiving 10 where 5 already sit stores 15.
            val current = db.stockDao().get(product.id, warehouse.id)?.qty ?: 0
            db.stockDao().upsert(
                StockItem(product.id, warehouse.id, tenantId, current + input.qty, now())
            )
            // A PURCHASE uses the input cost when it is positive and otherwise the product's trade
            // price, so an input cost of 0 records tradePricePaise. An OPENING movement records a
            // null cost and the refType "opening".
            db.movementDao().insert(
                StockMovement(
                    id = newId("mov"),
                    tenantId = tenantId,
                    productId = product.id,
                    warehouseId = warehouse.id,
                    type = type,
                    qtyDelta = input.qty,
                    unitCostPaise = if (type == MovementType.OPENING) null
                        else input.unitCostPaise.takeIf { it > 0 } ?: product.tradePricePaise,
                    refType = if (type == MovementType.OPENING) "opening" else "stock_in",
                    refId = null,
                    note = input.note.trim().ifBlank {
                        if (type == MovementType.OPENING) "Opening stock" else "Stock received"
                    },
                    createdAt = now(),
                    createdBy = actorId,
                )
            )
        }
    }

    /**
     * Manual stock correction: records the delta against the line's current
     * qty as an ADJUSTMENT.
     */
    suspend fun adjustStock(
        productId: String,
        warehouseId: String,
        newQty: Int,
        reason: String,
        actorId: String,
        tenantId: String,
    ): Result<Unit> = runCatching {
        // A new quantity of zero is allowed and empties the line.
        require(newQty >= 0) { "Stock can't be negative" }
        val product = db.productDao().byId(productId) ?: error("Product not found")
        require(product.tenantId == tenantId) { "Product does not belong to this workspace" }
        val warehouse = db.warehouseDao().byId(warehouseId) ?: error("Warehouse not found")
        require(warehouse.tenantId == tenantId) { "Warehouse does not belong to this workspace" }
        db.withTransaction {
            val current = db.stockDao().get(product.id, warehouse.id)?.qty ?: 0
            // The delta is signed: a current 12 set to 9 records -3, and with no row at all,
            // setting 4 records +4.
            val delta = newQty - current
            // An unchanged quantity writes neither stock nor a movement, and the call still
            // returns success.
            if (delta == 0) return@withTransaction
            // The stock row is overwritten with the target quantity rather than incremented, and
            // the movement holds the difference.
            db.stockDao().upsert(StockItem(product.id, warehouse.id, tenantId, newQty, now()))
            db.movementDao().insert(
                StockMovement(
                    id = newId("mov"),
                    tenantId = tenantId,
                    productId = product.id,
                    warehouseId = warehouse.id,
                    type = MovementType.ADJUSTMENT,
                    qtyDelta = delta,
                    unitCostPaise = product.tradePricePaise,
                    refType = "adjustment",
                    refId = null,
                    note = reason.trim().ifBlank { "Stock adjusted" },
                    createdAt = now(),
                    createdBy = actorId,
                )
            )
        }
    }

    /** Add a warehouse. */
    suspend fun addWarehouse(tenantId: String, name: String, address: String, actorId: String): Result<Warehouse> =
        runCatching {
            val cleanName = Validators.cleanName(name)
            // The name is checked only after Validators.cleanName, so a name that cleans to blank
            // is rejected.
            require(cleanName.isNotBlank()) { "Warehouse name is required" }
            // Plan gate: warehouse count cap.
            val e = entitlementsFor(tenantId)
            // A plan allowing 1 warehouse refuses a second one once the count reaches 1.
            check(e.usedWarehouses < e.maxWarehouses) {
                "Your ${e.planName} plan includes ${e.maxWarehouses} warehouse(s). Upgrade to add more."
            }
            // The code comes from the current count: with 2 warehouses the new one becomes "WH3".
            // The first warehouse, added at a count of 0, is marked as the default.
            val warehouse = Warehouse(
                id = newId("wh"),
                tenantId = tenantId,
                name = cleanName,
                code = "WH" + (e.usedWarehouses + 1),
                address = address.trim(),
                isDefault = e.usedWarehouses == 0,
                active = true,
            )
            // Counting and inserting happen without a shared transaction here, unlike product
            // creation.
            db.warehouseDao().insert(warehouse)
            warehouse
        }
}
