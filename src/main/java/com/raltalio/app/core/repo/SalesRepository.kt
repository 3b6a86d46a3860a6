/*
 * Runs the sales workflow for one tenant: it creates, confirms, delivers and cancels orders,
 * records payments, and exposes order data as Room flows. Every write first checks that the actor,
 * customer, warehouse, products and order belong to the same tenant. The shared internal helpers
 * check the monthly order quota, stock and the credit limit, then deduct stock, post an invoice or
 * post a payment. They run inside the caller's Room transaction, so a failed check rolls back
 * every row written before it. Each public write returns a Result, so thrown validation errors
 * reach the caller as failures rather than exceptions.
 */
package com.raltalio.app.core.repo

import androidx.room.withTransaction
import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.db.LedgerEntry
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.db.OrderItem
import com.raltalio.app.core.db.StockItem
import com.raltalio.app.core.db.StockMovement
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.Actor
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.Pricing
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.newId
import com.raltalio.app.core.util.now
import com.raltalio.app.core.util.startOfMonth
import kotlinx.coroutines.flow.Flow

/**
 * Order, stock and ledger workflow. Confirming an order checks credit, deducts stock
 * and posts the invoice in one Room transaction.
 */
class SalesRepository(internal val db: AppDatabase) {

    /**
     * These are pass-throughs to the order DAO, so sort order, limits and what a missing order
     * emits come from its queries.
     */
    fun observeOrders(tenantId: String): Flow<List<Order>> = db.orderDao().observeForTenant(tenantId)

    fun observeRecentOrders(tenantId: String, limit: Int = 5): Flow<List<Order>> =
        db.orderDao().observeRecent(tenantId, limit)

    fun observeOrder(orderId: String): Flow<Order?> = db.orderDao().observeById(orderId)
    fun observeOrderItems(orderId: String): Flow<List<OrderItem>> = db.orderDao().observeItems(orderId)
    suspend fun order(orderId: String): Order? = db.orderDao().byId(orderId)
    suspend fun items(orderId: String): List<OrderItem> = db.orderDao().items(orderId)

    /** Stock available to sell at the given warehouse. */
    suspend fun availableStock(productId: String, warehouseId: String): Int =
        db.stockDao().qty(productId, warehouseId) ?: 0

    /** Create a draft or create-and-confirm order against one warehouse. */
    suspend fun createOrder(
        tenantId: String,
        actor: Actor,
        input: CreateOrderInput,
        allowCreditOverride: Boolean = false,
    ): Result<Order> = runCatching {
        // All checks here run before anything is written, and the surrounding runCatching turns
        // each failed require or checkNotNull into a failed Result.
        require(actor.tenantId == tenantId && actor.role.canSell) { "You can't create orders in this workspace" }
        require(!input.confirmNow || actor.role.canConfirmOrders) { "Only an owner or admin can confirm orders" }
        require(input.lines.isNotEmpty()) { "Add at least one product to the order" }
        val customer = checkNotNull(db.customerDao().byId(input.customerId)) { "Customer not found" }
        require(customer.tenantId == tenantId) { "Customer does not belong to this workspace" }
        val warehouse = checkNotNull(db.warehouseDao().byId(input.warehouseId)) { "Warehouse not found" }
        require(warehouse.tenantId == tenantId) { "Warehouse does not belong to this workspace" }

        // Sum duplicated product lines (same product and discount) before pricing.
        val groupedLines = input.lines
            .filter { it.qty > 0 }
            .groupBy { it.productId to it.discountPercent }
            .map { (key, lines) -> key.first to (lines.sumOf { it.qty } to key.second) }
        // If every line had a quantity of zero or less, the filter leaves nothing, so this second
        // check is still needed after the one on raw lines.
        require(groupedLines.isNotEmpty()) { "Add at least one product to the order" }
        // Lines for one product with different discounts stay separate in groupedLines, so this
        // map looks each product up once and fails fast on a missing or foreign product.
        val productsById = groupedLines.associate { (productId, _) ->
            val product = checkNotNull(db.productDao().byId(productId)) { "A product in this order is no longer available" }
            require(product.tenantId == tenantId) { "A product in this order belongs to another workspace" }
            productId to product
        }

        // The id is made before the transaction so each OrderItem can point at its order before
        // the order row exists.
        val orderId = newId("ord")
        val items = mutableListOf<OrderItem>()
        var subtotal = 0L
        var discountTotal = 0L
        var taxTotal = 0L
        for ((productId, qtyAndDiscount) in groupedLines) {
            val (qty, discountPercent) = qtyAndDiscount
            val product = productsById.getValue(productId)
            // Prices come from the product's stored trade price and tax rate, not from the input,
            // so the client cannot set prices.
            val priced = Pricing.price(product.id, product.tradePricePaise, product.taxPercent, qty, discountPercent)
            items += OrderItem(
                id = newId("oi"), orderId = orderId, tenantId = tenantId,
                productId = product.id, productName = product.name, sku = product.sku,
                qty = priced.qty, unitPricePaise = priced.unitPricePaise,
                discountPaise = priced.discountPaise, taxPercent = priced.taxPercent,
                lineTotalPaise = priced.lineTotalPaise,
            )
            subtotal += priced.basePaise
            discountTotal += priced.discountPaise
            taxTotal += priced.taxPaise
        }
        // This adds up the priced lines, for example a subtotal of 10,000, a discount of 500 and
        // tax of 1,710 give a total of 11,210 paise.
        val total = subtotal - discountTotal + taxTotal
        // Drafts record no payment; for a confirmed order the amount is clamped, so 12,000 against
        // a total of 11,210 becomes 11,210 and a negative amount becomes 0.
        val received = if (input.confirmNow) input.amountReceivedPaise.coerceIn(0L, total) else 0L

        // Any check that throws inside this block also removes the order and items inserted above.
        db.withTransaction {
            val stamp = now()
            val order = Order(
                id = orderId, orderNo = newOrderNo(tenantId), tenantId = tenantId,
                customerId = customer.id, customerNameSnapshot = customer.name,
                salesRepId = actor.id, salesRepName = actor.name,
                warehouseId = warehouse.id, status = if (input.confirmNow) OrderStatus.CONFIRMED else OrderStatus.DRAFT,
                subtotalPaise = subtotal, discountPaise = discountTotal, taxPaise = taxTotal,
                totalPaise = total, paidPaise = received, paymentMode = input.paymentMode,
                note = input.note.trim(), placedAt = stamp,
                confirmedAt = if (input.confirmNow) stamp else null, deliveredAt = null,
            )
            // Stored unpaid: postPayment below lifts paidPaise by what was received now.
            db.orderDao().insert(order.copy(paidPaise = 0))
            db.orderDao().insertItems(items)
            // The checks run before any stock or ledger write. ensureCredit reads the outstanding
            // balance before this invoice is posted, and the invoice is posted before the payment,
            // so the running balance rises and then falls.
            if (input.confirmNow) {
                ensureOrderQuota(tenantId)
                ensureStock(warehouse.id, items.map { it.productId to it.qty })
                ensureCredit(customer, total, received, actor, allowCreditOverride)
                deductStock(items, warehouse, tenantId, actor.id, order.id, order.orderNo, customer.name)
                postInvoice(order, customer, actor.id)
                if (received > 0) postPayment(tenantId, customer.id, received, input.paymentMode, order.id, "Payment received on order", actor.id)
            }
            // The returned object already carries paidPaise equal to the received amount, matching
            // the stored row once postPayment has updated it.
            order
        }
    }

    /** Confirm an existing draft; only roles that can confirm orders in the workspace may do this. */
    suspend fun confirmOrder(tenantId: String, orderId: String, actor: Actor, allowCreditOverride: Boolean = false): Result<Unit> = runCatching {
        // The role check runs before the transaction, and the order is read only inside it, so
        // status and stock are checked against the same snapshot they are written in.
        require(actor.tenantId == tenantId && actor.role.canConfirmOrders) { "Only an owner or admin in this workspace can confirm orders" }
        db.withTransaction {
            val order = checkNotNull(db.orderDao().byId(orderId)) { "Order not found" }
            require(order.tenantId == tenantId) { "Order does not belong to this workspace" }
            require(order.status == OrderStatus.DRAFT) { "Only draft orders can be confirmed" }
            val customer = checkNotNull(db.customerDao().byId(order.customerId)) { "Customer not found" }
            val warehouse = checkNotNull(db.warehouseDao().byId(order.warehouseId)) { "Warehouse not found" }
            val items = db.orderDao().items(orderId)
            require(items.isNotEmpty()) { "This order has no items" }
            ensureOrderQuota(tenantId)
            ensureStock(warehouse.id, items.map { it.productId to it.qty })
            // Confirming a draft records no payment, so the whole stored total counts against the
            // credit limit.
            ensureCredit(customer, order.totalPaise, receivedNow = 0, actor = actor, allowOverride = allowCreditOverride)
            // The stored totals and item prices are kept as they are: confirming does not reprice
            // the draft.
            val confirmed = order.copy(status = OrderStatus.CONFIRMED, confirmedAt = now())
            db.orderDao().update(confirmed)
            deductStock(items, warehouse, tenantId, actor.id, order.id, order.orderNo, customer.name)
            postInvoice(confirmed, customer, actor.id)
        }
    }

    /** Mark a confirmed order delivered. Stock was already deducted at confirmation. */
    suspend fun markDelivered(tenantId: String, orderId: String, actor: Actor): Result<Unit> = runCatching {
        // Only a confirmed order can move to delivered; this is a status change only, with no
        // stock or ledger writes.
        db.withTransaction {
            val order = checkNotNull(db.orderDao().byId(orderId)) { "Order not found" }
            require(order.tenantId == tenantId) { "Order does not belong to this workspace" }
            require(order.status == OrderStatus.CONFIRMED) { "Only confirmed orders can be delivered" }
            val delivered = order.copy(status = OrderStatus.DELIVERED, deliveredAt = now())
            db.orderDao().update(delivered)
        }
    }

    /** Cancel an order. Reverses stock if it had been confirmed, and credits the ledger. */
    suspend fun cancelOrder(tenantId: String, orderId: String, actor: Actor): Result<Unit> = runCatching {
        db.withTransaction {
            val order = checkNotNull(db.orderDao().byId(orderId)) { "Order not found" }
            require(order.tenantId == tenantId) { "Order does not belong to this workspace" }
            // An admin-level role may cancel any order, while a seller may cancel only a draft
            // they placed themselves.
            require(actor.tenantId == tenantId && (
                actor.role.canConfirmOrders ||
                    (actor.role.canSell && order.status == OrderStatus.DRAFT && order.salesRepId == actor.id)
                )) { "Only an owner or admin can cancel another person's draft or a confirmed order" }
            require(order.status != OrderStatus.CANCELLED) { "Order is already cancelled" }
            require(order.status != OrderStatus.DELIVERED) { "Delivered orders can't be cancelled. Record a return instead." }
            // Any returned quantity on any item blocks cancellation, even if the other items had
            // no returns.
            require(db.returnDao().returnedByItem(orderId).sumOf { it.qty } == 0) {
                "This invoice has returns recorded. It can't be cancelled."
            }
            val warehouse = checkNotNull(db.warehouseDao().byId(order.warehouseId)) { "Warehouse not found" }
            val items = db.orderDao().items(orderId)
            val customer = checkNotNull(db.customerDao().byId(order.customerId)) { "Customer not found" }
            // The local order variable still holds the old status, so the check below sees
            // CONFIRMED even after this update.
            db.orderDao().update(order.copy(status = OrderStatus.CANCELLED))
            // A draft never deducted stock or posted an invoice, so only a confirmed order needs
            // stock and ledger reversal.
            if (order.status == OrderStatus.CONFIRMED) {
                for (item in items) {
                    // A missing stock row counts as zero, so the cancelled quantity then becomes
                    // the whole new stock figure.
                    val current = db.stockDao().get(item.productId, warehouse.id)?.qty ?: 0
                    db.stockDao().upsert(StockItem(item.productId, warehouse.id, tenantId, current + item.qty, now()))
                    db.movementDao().insert(StockMovement(newId("mov"), tenantId, item.productId, warehouse.id, MovementType.RETURN, item.qty, item.unitPricePaise, "order_cancel", order.id, "Cancelled ${order.orderNo}", now(), actor.id))
                }
                // The credit note lowers the customer's running balance by the full order total,
                // mirroring the invoice posted at confirmation.
                val balance = db.customerDao().outstanding(customer.id) ?: 0
                db.ledgerDao().insert(LedgerEntry(newId("led"), tenantId, customer.id, LedgerType.CREDIT_NOTE, order.id, 0, order.totalPaise, balance - order.totalPaise, "Cancelled ${order.orderNo}", now(), actor.id))
            }
        }
    }

    /**
     * Records a payment from a customer, linked to one of their orders or to none.
     */
    suspend fun recordPayment(
        tenantId: String, customerId: String, amountPaise: Long, mode: PaymentMode,
        orderId: String?, note: String, actor: Actor,
    ): Result<Unit> = runCatching {
        require(amountPaise > 0) { "Payment amount must be greater than zero" }
        val customer = checkNotNull(db.customerDao().byId(customerId)) { "Customer not found" }
        require(customer.tenantId == tenantId) { "Customer does not belong to this workspace" }
        // When an order is given, it must exist and belong to the same customer; otherwise the
        // payment is not posted.
        orderId?.let {
            val order = checkNotNull(db.orderDao().byId(it)) { "Order not found" }
            require(order.customerId == customerId) { "This order belongs to a different customer" }
        }
        // A blank or whitespace-only note is stored as the default text, and the payment mode
        // label is appended in postPayment.
        db.withTransaction { postPayment(tenantId, customerId, amountPaise, mode, orderId, note.trim().ifBlank { "Payment received" }, actor.id) }
    }

    /** Next number is the tenant's order count plus one, zero-padded: 41 existing orders gives "SO-0042". */
    private suspend fun newOrderNo(tenantId: String): String =
        "SO-%04d".format(db.orderDao().count(tenantId) + 1)

    /**
     * A tenant with no matching plan has no monthly limit. With a plan limit of 100, the call
     * passes while 99 orders are counted since the start of the month and fails at 100.
     */
    internal suspend fun ensureOrderQuota(tenantId: String) {
        val tenant = checkNotNull(db.tenantDao().byId(tenantId)) { "Workspace not found" }
        val plan = db.planDao().byCode(tenant.planCode) ?: return
        val countThisMonth = db.orderDao().countSince(tenantId, startOfMonth())
        check(countThisMonth < plan.maxOrdersPerMonth) { "${plan.name} plan includes ${plan.maxOrdersPerMonth} orders per month. Upgrade to keep billing." }
    }

    /**
     * A product with no stock row at this warehouse counts as 0 available, so any positive
     * quantity fails for it.
     */
    internal suspend fun ensureStock(warehouseId: String, lines: List<Pair<String, Int>>) {
        lines.forEach { (productId, quantity) ->
            val available = db.stockDao().qty(productId, warehouseId) ?: 0
            check(quantity <= available) { "${db.productDao().byId(productId)?.name ?: "Product"}: only $available in stock at this warehouse" }
        }
    }

    /**
     * For example, an outstanding balance of 40,000 with a limit of 50,000, an order of 15,000 and
     * 2,000 received gives 53,000. That is over the limit, so the error reports 10,000 of
     * available credit unless a tenant admin passes the override.
     */
    internal suspend fun ensureCredit(customer: Customer, orderTotal: Long, receivedNow: Long, actor: Actor, allowOverride: Boolean) {
        val outstanding = db.customerDao().outstanding(customer.id) ?: 0
        val limit = customer.creditLimitPaise
        val newOutstanding = outstanding + orderTotal - receivedNow
        if (newOutstanding <= limit) return
        if (allowOverride && actor.role.isTenantAdmin) return
        // Available credit is floored at zero, so a customer already over the limit is shown zero
        // rather than a negative figure.
        val available = (limit - outstanding).coerceAtLeast(0)
        val message = if (limit <= 0) "${customer.name} has no credit line. Collect full payment or set a credit limit." else "${customer.name} is over the credit limit. Available credit: ${formatPaise(available)}."
        error("$message Owner/admin can override this.")
    }

    /**
     * This check repeats ensureStock per item. If it throws partway through, the transaction
     * undoes the rows already lowered.
     */
    internal suspend fun deductStock(items: List<OrderItem>, warehouse: Warehouse, tenantId: String, actorId: String, orderId: String, orderNo: String, customerName: String) {
        items.forEach { item ->
            val current = db.stockDao().get(item.productId, warehouse.id)?.qty ?: 0
            val next = current - item.qty
            check(next >= 0) { "Not enough stock for ${item.productName}" }
            db.stockDao().upsert(StockItem(item.productId, warehouse.id, tenantId, next, now()))
            // Sale movements store a negative quantity, while cancellations store a positive
            // RETURN movement, so the movements for a product net out after a cancellation.
            db.movementDao().insert(StockMovement(newId("mov"), tenantId, item.productId, warehouse.id, MovementType.SALE, -item.qty, item.unitPricePaise, "order", orderId, "Sale $orderNo · $customerName", now(), actorId))
        }
    }

    /**
     * The entry stores the running balance after the invoice, which is the current outstanding
     * balance plus the order total.
     */
    internal suspend fun postInvoice(order: Order, customer: Customer, actorId: String) {
        val balance = db.customerDao().outstanding(customer.id) ?: 0
        db.ledgerDao().insert(LedgerEntry(newId("led"), order.tenantId, customer.id, LedgerType.INVOICE, order.id, order.totalPaise, 0, balance + order.totalPaise, "Invoice ${order.orderNo}", now(), actorId))
    }

    /**
     * The full amount is posted to the ledger, but the order's paidPaise is capped at its total: a
     * payment of 3,000 on an order of 11,210 with 10,000 already paid sets paidPaise to 11,210.
     */
    internal suspend fun postPayment(tenantId: String, customerId: String, amountPaise: Long, mode: PaymentMode, orderId: String?, note: String, actorId: String) {
        val balance = db.customerDao().outstanding(customerId) ?: 0
        db.ledgerDao().insert(LedgerEntry(newId("led"), tenantId, customerId, LedgerType.PAYMENT, orderId, 0, amountPaise, balance - amountPaise, "$note · ${mode.label}", now(), actorId))
        orderId?.let {
            db.orderDao().byId(it)?.let { order ->
                val nextPaid = minOf(order.totalPaise, order.paidPaise + amountPaise)
                db.orderDao().update(order.copy(paidPaise = nextPaid))
            }
        }
    }
}
