/*
 * Saves a sales order built from items and totals the caller has already priced. For a confirmed
 * order, it also deducts stock, posts the invoice and records any payment taken at billing. The
 * quota, stock and credit checks all run before any write, so if one throws, nothing here has been
 * saved. Subtotal, discount and tax arrive as Ref.LongRef holders and are read once, when the
 * order row is built.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.db.OrderItem
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.Actor
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.util.now
import kotlin.jvm.internal.Ref

private class CreateOrderBlock(
    private val input: CreateOrderInput,
    private val repository: SalesRepository,
    private val tenantId: String,
    private val warehouse: Warehouse,
    private val items: List<OrderItem>,
    private val customer: Customer,
    private val total: Long,
    private val received: Long,
    private val actor: Actor,
    private val allowCreditOverride: Boolean,
    private val orderId: String,
    private val subtotal: Ref.LongRef,
    private val discountTotal: Ref.LongRef,
    private val taxTotal: Ref.LongRef,
) {
    suspend operator fun invoke(): Order {
        // Only a confirmed order is gated on quota, stock and credit; a draft is saved as-is.
        if (input.confirmNow) {
            repository.ensureOrderQuota(tenantId)
            repository.ensureStock(warehouse.id, items.map { it.productId to it.qty })
            // The customer is read again from the database, so the credit check uses the stored
            // record rather than the copy passed in.
            val current = repository.db.customerDao().byId(customer.id) ?: error("Customer not found")
            repository.ensureCredit(current, total, received, actor, allowCreditOverride)
        }
        // The order number is the tenant's current order count plus one, zero-padded to four
        // digits: with 41 orders the next is SO-0042, and after 9999 the number just grows wider.
        val no = "SO-%04d".format(repository.db.orderDao().count(tenantId) + 1)
        val now = now()
        val order = Order(
            id = orderId, tenantId = tenantId, orderNo = no,
            customerId = customer.id, customerNameSnapshot = customer.name,
            warehouseId = warehouse.id,
            status = if (input.confirmNow) OrderStatus.CONFIRMED else OrderStatus.DRAFT,
            subtotalPaise = subtotal.element, discountPaise = discountTotal.element,
            taxPaise = taxTotal.element, totalPaise = total,
            paidPaise = received, paymentMode = input.paymentMode,
            placedAt = now,
            confirmedAt = if (input.confirmNow) now else null, deliveredAt = null,
            salesRepId = actor.id, salesRepName = actor.name,
            note = input.note.trim(),
        )
        // The order row is inserted before its items.
        repository.db.orderDao().insert(order)
        repository.db.orderDao().insertItems(items)
        // A draft stops here, with its rows saved but no stock, ledger or payment entries.
        if (!input.confirmNow) return order

        // Stock is deducted only after the order exists, and the order's id and number are passed
        // along with it.
        repository.deductStock(
            items = items, warehouse = warehouse, tenantId = tenantId,
            actorId = actor.id, orderId = order.id, orderNo = no, customerName = customer.name,
        )
        // Post the invoice to the customer's ledger.
        repository.postInvoice(order, customer, actor.id)
        // Money taken at billing is posted as a payment against this order.
        if (received > 0) {
            repository.postPayment(
                tenantId = tenantId, customerId = customer.id, amountPaise = received,
                mode = input.paymentMode, orderId = order.id,
                note = "Payment at billing · $no", actorId = actor.id,
            )
        }
        return order
    }
}
