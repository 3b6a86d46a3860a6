package com.raltalio.app.core.repo

import androidx.room.withTransaction
import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.LedgerEntry
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.db.ReturnItem
import com.raltalio.app.core.db.SalesReturn
import com.raltalio.app.core.db.StockItem
import com.raltalio.app.core.db.StockMovement
import com.raltalio.app.core.model.Actor
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.ReturnReason
import com.raltalio.app.core.model.ReturnSettlement
import com.raltalio.app.core.model.Returns
import com.raltalio.app.core.util.newId
import com.raltalio.app.core.util.now
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * Sales returns / credit notes.
 *
 * A return is always against a specific invoice. [Returns] owns the
 * arithmetic; this repository gathers facts and applies them in one
 * transaction:
 *
 *  - **Credit** — the returned goods' value reduces what the customer owes,
 *    through a credit-note ledger entry.
 *  - **Cash refund** (optional) — capped at cash actually collected on the
 *    order.
 *  - **Stock** — good items go back to the shelf through a `RETURN` movement
 *    carrying the invoice rate as value; damaged items are written off in the
 *    same batch.
 *
 * A return is all-or-nothing: anything that makes the batch invalid (an
 * over-return, a line from another invoice) aborts before a single row lands.
 */
class ReturnsRepository(private val db: AppDatabase) {

    // ── READS ────────────────────────────────────────────────────────────

    fun observeReturns(tenantId: String) = db.returnDao().observeForTenant(tenantId)

    fun observeRecentReturns(tenantId: String, limit: Int = 3) =
        db.returnDao().observeRecent(tenantId, limit)

    fun observeReturnsForOrder(orderId: String) = db.returnDao().observeForOrder(orderId)

    fun observeReturnsForCustomer(customerId: String) = db.returnDao().observeForCustomer(customerId)

    fun observeReturn(returnId: String) = db.returnDao().observeById(returnId)

    fun observeReturnItems(returnId: String) = db.returnDao().observeItems(returnId)

    /** Per order-line qty already returned. */
    fun observeReturnedByItem(orderId: String) = db.returnDao().observeReturnedByItemForOrder(orderId)

    fun observeCreditedSince(tenantId: String, since: Long) =
        db.returnDao().observeCreditedSince(tenantId, since)

    /** Per-invoice credit total (map orderId → paise). */
    fun observeOrderCredits(tenantId: String): Flow<Map<String, Long>> =
        db.returnDao().observeCreditedByOrder(tenantId)
            .map { rows -> rows.associate { it.orderId to it.creditedPaise } }

    suspend fun returnDocument(returnId: String) = db.returnDao().byId(returnId)

    suspend fun returnItems(returnId: String) = db.returnDao().items(returnId)

    /**
     * Orders that can still be returned — CONFIRMED/DELIVERED invoices with at
     * least one line not fully returned.
     */
    fun observeReturnableOrders(tenantId: String): Flow<List<Order>> = combine(
        db.orderDao().observeForTenant(tenantId),
        db.orderDao().observeAllItems(tenantId),
        db.returnDao().observeReturnedByItem(tenantId),
    ) { orders, items, returned ->
        val returnedByItem = returned.associate { it.orderItemId to it.qty }
        // An order with no items gets an empty list here, so it is never listed as returnable.
        val itemsByOrder = items.groupBy { it.orderId }
        // Only CONFIRMED or DELIVERED orders qualify. A line with no return history counts as 0
        // returned.
        orders.filter { order ->
            (order.status == OrderStatus.CONFIRMED || order.status == OrderStatus.DELIVERED) &&
                itemsByOrder[order.id].orEmpty().any { item ->
                    (returnedByItem[item.id] ?: 0) < item.qty
                }
        }
    }

    /**
     * Cash still refundable on an order: collected minus refunds already given.
     */
    suspend fun refundableFor(orderId: String): Long {
        val order = db.orderDao().byId(orderId) ?: return 0L
        // A missing order gives 0. Each refund already lowered paidPaise (see recordReturn), so
        // paidPaise is what is left; it is floored at 0 so it is never negative.
        return order.paidPaise.coerceAtLeast(0L)
    }

    // ── PLAN: what would a return credit, without doing it ───────────────

    /**
     * Price a set of return lines against the invoice and the return history
     * without saving anything — the same rules [recordReturn] enforces.
     */
    suspend fun quote(
        tenantId: String,
        orderId: String,
        lines: List<ReturnLineInput>,
        settlement: ReturnSettlement,
    ): ReturnQuote {
        val order = db.orderDao().byId(orderId) ?: error("Order not found")
        require(order.tenantId == tenantId) { "Order does not belong to this workspace" }
        require(order.status == OrderStatus.CONFIRMED || order.status == OrderStatus.DELIVERED) {
            "Only confirmed or delivered orders can be returned"
        }
        val orderItems = db.orderDao().items(orderId).associateBy { it.id }
        val priorQty = db.returnDao().returnedByItem(orderId).associate { it.orderItemId to it.qty }
        val priorCredit = db.returnDao().creditedByItem(orderId).associate { it.orderItemId to it.creditPaise }

        // Lines with zero or negative qty are dropped, not rejected. If nothing is left, the quote
        // fails.
        val requested = lines.filter { it.qty > 0 }
        require(requested.isNotEmpty()) { "Choose at least one item to return" }

        val quoted = requested.map { line ->
            val item = orderItems[line.orderItemId] ?: error("A returned item is not on this order")
            // damagedQty must be within 0..qty, so restockQty = qty - damagedQty is never
            // negative.
            require(line.damagedQty in 0..line.qty) {
                "${item.productName}: damaged quantity can't exceed the return quantity"
            }
            val alreadyQty = priorQty[item.id] ?: 0
            // Remaining is ordered qty minus all earlier returns of this line. For example, 5
            // ordered with 3 returned leaves 2.
            val remaining = item.qty - alreadyQty
            require(remaining > 0) { "${item.productName} has already been fully returned" }
            require(line.qty <= remaining) {
                "${item.productName}: only $remaining left to return"
            }
            val alreadyCredited = priorCredit[item.id] ?: 0L
            // Prior qty and prior credit are passed so the credit is priced against what earlier
            // returns already took.
            val credit = Returns.creditFor(
                lineTotalPaise = item.lineTotalPaise,
                originalQty = item.qty,
                previouslyReturnedQty = alreadyQty,
                returnQty = line.qty,
                alreadyCreditedPaise = alreadyCredited,
            )
            // Tax stored on the order line: its total minus the discounted net.
            val lineTax = (item.lineTotalPaise - (item.unitPricePaise * item.qty - item.discountPaise))
                .coerceAtLeast(0L)
            // The tax share is clamped to 0..credit, so netPaise = credit - tax is never negative.
            // For example, unit 10,000 × 2 with a 2,000 discount gives a net of 18,000. A total of
            // 21,240 then means 3,240 tax on the line.
            val tax = Returns.taxPortion(lineTax, item.qty, line.qty).coerceIn(0L, credit)
            ReturnLineQuote(
                orderItemId = item.id,
                productId = item.productId,
                productName = item.productName,
                sku = item.sku,
                unitPricePaise = item.unitPricePaise,
                taxPercent = item.taxPercent,
                qty = line.qty,
                restockQty = line.qty - line.damagedQty,
                damagedQty = line.damagedQty,
                netPaise = credit - tax,
                taxPaise = tax,
                creditPaise = credit,
            )
        }
        val total = quoted.sumOf { it.creditPaise }
        // The refund is capped by this limit, so a cash refund never exceeds collected cash minus
        // earlier refunds.
        val refundable = refundableFor(orderId)
        return ReturnQuote(
            lines = quoted,
            netPaise = quoted.sumOf { it.netPaise },
            taxPaise = quoted.sumOf { it.taxPaise },
            totalPaise = total,
            // Coerce per settlement: a cash refund can never exceed cash collected.
            refundPaise = if (settlement == ReturnSettlement.CASH_REFUND) minOf(total, refundable) else 0L,
            restockQty = quoted.sumOf { it.restockQty },
            damagedQty = quoted.sumOf { it.damagedQty },
            damageCostPaise = quoted.sumOf { it.damagedQty * it.unitPricePaise },
            refundablePaise = refundable,
        )
    }

    // ── WRITE: the one path to money + stock reversal ────────────────────

    /**
     * Record a return and reverse everything it touches in one transaction.
     *
     *  - [lines]  what came back, per invoice line, with good/damaged split.
     *  - [reason] is stored on the document and named in the credit-note entry.
     *  - [settlement] CASH_REFUND hands collected money back; otherwise the
     *    account is only credited.
     */
    suspend fun recordReturn(
        tenantId: String, orderId: String,
        lines: List<ReturnLineInput>,
        reason: ReturnReason, settlement: ReturnSettlement,
        note: String, actor: Actor,
    ): Result<SalesReturn> = runCatching {
        // The permission check runs before the transaction opens. Either the selling role or the
        // money role is enough.
        require(actor.role.canSell || actor.role.canHandleMoney) {
            "You don't have permission to record returns"
        }
        db.withTransaction {
            // The quote runs inside the transaction, so the over-return checks and the inserts
            // below see the same return history. Any failed require here rolls everything back,
            // and runCatching turns it into a failed Result.
            val quote = quote(tenantId, orderId, lines, settlement)
            // A return whose lines price to zero is refused, not stored as an empty credit note.
            require(quote.totalPaise > 0) { "The selected items have no value to credit" }
            // A cash refund with nothing refundable fails instead of quietly becoming a
            // credit-only return.
            require(settlement != ReturnSettlement.CASH_REFUND || quote.refundPaise > 0) {
                "No collected payment is left to refund on this order. Choose credit to account."
            }

            // The order is read again here because the quote's copy is not returned. The tenant is
            // re-checked on this copy.
            val order = db.orderDao().byId(orderId) ?: error("Order not found")
            require(order.tenantId == tenantId) { "Order does not belong to this workspace" }
            // Stock returns to where it was sold.
            val warehouse = db.warehouseDao().byId(order.warehouseId) ?: error("Warehouse not found")
            // The order's warehouse must belong to the same tenant before stock is added there.
            require(warehouse.tenantId == tenantId) { "Warehouse does not belong to this workspace" }

            val ts = now()
            val returnId = newId("ret")
            // The number is the tenant's return count plus one, read inside the transaction. For
            // example, 41 existing returns give RTN-0042. %04d pads but does not cap, so the
            // 10,000th return is RTN-10000.
            val returnNo = String.format("RTN-%04d",
                db.returnDao().count(tenantId) + 1)
            val document = SalesReturn(
                id = returnId, tenantId = tenantId, returnNo = returnNo,
                orderId = order.id, orderNo = order.orderNo,
                customerId = order.customerId, customerNameSnapshot = order.customerNameSnapshot,
                warehouseId = warehouse.id, reason = reason, settlement = settlement,
                note = note.trim(),
                netPaise = quote.netPaise, taxPaise = quote.taxPaise,
                totalPaise = quote.totalPaise, refundPaise = quote.refundPaise,
                restockQty = quote.restockQty, damagedQty = quote.damagedQty,
                damageCostPaise = quote.damageCostPaise,
                createdAt = ts, createdBy = actor.id, createdByName = actor.name,
            )
            db.returnDao().insert(document)
            db.returnDao().insertItems(quote.lines.map { line ->
                ReturnItem(
                    id = newId("ri"), returnId = returnId, orderId = order.id,
                    orderItemId = line.orderItemId, tenantId = tenantId,
                    productId = line.productId, productName = line.productName,
                    sku = line.sku, qty = line.qty, restockQty = line.restockQty,
                    damagedQty = line.damagedQty, unitPricePaise = line.unitPricePaise,
                    taxPercent = line.taxPercent, creditPaise = line.creditPaise,
                )
            })

            // ── STOCK: good back on the shelf, damaged written off ──
            for (line in quote.lines) {
                if (line.restockQty > 0) {
                    // A product with no stock row at this warehouse starts from 0. The new
                    // quantity is the current one plus the good units, written back whole.
                    val cur = db.stockDao().get(line.productId, warehouse.id)?.qty ?: 0
                    db.stockDao().upsert(
                        StockItem(line.productId, warehouse.id, tenantId, cur + line.restockQty, ts),
                    )
                    // Valued at the invoice rate.
                    db.movementDao().insert(
                        StockMovement(
                            id = newId("mov"), tenantId = tenantId,
                            productId = line.productId, warehouseId = warehouse.id,
                            type = MovementType.RETURN, qtyDelta = line.restockQty,
                            unitCostPaise = line.unitPricePaise, refType = "return", refId = returnId,
                            note = "Return $returnNo · ${order.orderNo} · good stock",
                            createdAt = ts, createdBy = actor.id,
                        ),
                    )
                }
                // Damaged units get a DAMAGE movement at the invoice rate, and the stock row is
                // not touched for them.
                if (line.damagedQty > 0) {
                    db.movementDao().insert(
                        StockMovement(
                            id = newId("mov"), tenantId = tenantId,
                            productId = line.productId, warehouseId = warehouse.id,
                            type = MovementType.DAMAGE, qtyDelta = -line.damagedQty,
                            unitCostPaise = line.unitPricePaise, refType = "return", refId = returnId,
                            note = "Damaged $returnNo · ${order.orderNo} · written off",
                            createdAt = ts, createdBy = actor.id,
                        ),
                    )
                }
            }

            // ── CREDIT: the credited total reduces what the customer owes ──
            val balanceAfter = (db.customerDao().outstanding(order.customerId) ?: 0L) - quote.totalPaise
            // A missing outstanding is treated as 0. For example, outstanding 10,000 paise with a
            // 2,500 credit gives a balance of 7,500.
            db.ledgerDao().insert(
                LedgerEntry(
                    id = newId("led"), tenantId = tenantId, customerId = order.customerId,
                    type = LedgerType.CREDIT_NOTE, refId = returnId,
                    debitPaise = 0, creditPaise = quote.totalPaise,
                    balanceAfterPaise = balanceAfter,
                    note = "Credit note $returnNo · ${reason.label}",
                    createdAt = ts, createdBy = actor.id,
                ),
            )

            // ── REFUND: cash handed back, and the order's paid amount drops by it ──
            if (quote.refundPaise > 0) {
                // The refund is a debit, so it lifts the balance back by the cash returned. For
                // example, a balance of -2,500 after the credit and a 2,500 refund give 0.
                db.ledgerDao().insert(
                    LedgerEntry(
                        id = newId("led"), tenantId = tenantId, customerId = order.customerId,
                        type = LedgerType.ADJUSTMENT, refId = returnId,
                        debitPaise = quote.refundPaise, creditPaise = 0,
                        balanceAfterPaise = balanceAfter + quote.refundPaise,
                        note = "Cash refund $returnNo",
                        createdAt = ts, createdBy = actor.id,
                    ),
                )
                // The order's paid amount is floored at 0 so it never goes negative.
                db.orderDao().update(
                    order.copy(paidPaise = (order.paidPaise - quote.refundPaise).coerceAtLeast(0L)),
                )
            }
            // The saved document becomes the Result value only after every insert in the
            // transaction has succeeded.
            document
        }
    }
}
