/*
 * Payments and returns on openShop's 10_000-paise product. A payment raises the order's paid
 * amount only up to its total but is credited in full on the ledger. An account-credit return
 * lowers the balance and restocks only undamaged units. A cash refund is bounded by the cash still
 * held on that order, even across several returns.
 */
package com.raltalio.app.core

import com.raltalio.app.core.db.Order
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.ReturnReason
import com.raltalio.app.core.model.ReturnSettlement
import com.raltalio.app.core.repo.ReturnLineInput
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Payments (SalesRepository.recordPayment) and returns (ReturnsRepository.quote/recordReturn). */
@RunWith(RobolectricTestRunner::class)
class PaymentAndReturnTest {

    /**
     * The one-line return for the order's single item, with damaged of the qty units marked
     * damaged.
     */
    private suspend fun Shop.line(order: Order, qty: Int, damaged: Int = 0) =
        listOf(ReturnLineInput(app.sales.items(order.id).single().id, qty, damaged))

    private suspend fun Shop.returnOf(order: Order, qty: Int, settlement: ReturnSettlement, damaged: Int = 0) =
        app.returns.recordReturn(tenant.id, order.id, line(order, qty, damaged), ReturnReason.OTHER, settlement, "", owner)

    @Test
    fun paymentPostsALedgerRowAndPaidIsCappedAtTheTotal() = test {
        val shop = openShop()
        val order = shop.order(qty = 3, receivedPaise = 10_000).getOrThrow()
        assertEquals(10_000L, shop.app.sales.order(order.id)!!.paidPaise)
        assertTrue(shop.app.sales.recordPayment(shop.tenant.id, shop.customer.id, 0, PaymentMode.CASH, order.id, "", shop.owner).isFailure)

        shop.app.sales.recordPayment(shop.tenant.id, shop.customer.id, 25_000, PaymentMode.BKASH, order.id, "", shop.owner).getOrThrow()
        // 10_000 + 25_000 = 35_000 is held at the 30_000 total, yet the ledger's newest row
        // carries the full 25_000, leaving the customer 5_000 in credit.
        assertEquals(30_000L, shop.app.sales.order(order.id)!!.paidPaise)
        val payment = shop.app.customers.observeLedger(shop.customer.id).first().first()
        assertEquals(LedgerType.PAYMENT, payment.type)
        assertEquals(25_000L, payment.creditPaise)
        assertEquals(-5_000L, shop.outstanding())
    }

    @Test
    fun returnCreditsTheAccountRestocksGoodUnitsAndRefusesOverReturns() = test {
        val shop = openShop(stock = 10)
        val order = shop.order(qty = 5).getOrThrow()
        // Two units return 2 × 10_000 = 20_000; account credit hands back no cash.
        val quote = shop.app.returns.quote(shop.tenant.id, order.id, shop.line(order, 2, damaged = 1), ReturnSettlement.ACCOUNT_CREDIT)
        assertEquals(20_000L, quote.totalPaise)
        assertEquals(0L, quote.refundPaise)

        shop.returnOf(order, 2, ReturnSettlement.ACCOUNT_CREDIT, damaged = 1).getOrThrow()
        // 10 - 5 + 1 = 6: only the undamaged unit goes back to stock, and 50_000 - 20_000 = 30_000
        // stays owed.
        assertEquals(6, shop.stock())
        assertEquals(30_000L, shop.outstanding())
        assertEquals(LedgerType.CREDIT_NOTE, shop.app.customers.observeLedger(shop.customer.id).first().first().type)

        // Of five sold two are back, so three remain returnable; asking for four changes nothing
        // and records no second return.
        val over = shop.returnOf(order, 4, ReturnSettlement.ACCOUNT_CREDIT).exceptionOrNull()?.message.orEmpty()
        assertTrue(over, over.contains("only 3 left to return"))
        assertEquals(6, shop.stock())
        assertEquals(30_000L, shop.outstanding())
        assertEquals(1, shop.app.returns.observeReturns(shop.tenant.id).first().size)
    }

    @Test
    fun cashRefundIsCappedAtCashCollected() = test {
        val shop = openShop(stock = 10)
        val order = shop.order(qty = 3, receivedPaise = 10_000).getOrThrow()
        // The goods are worth 30_000, but only the 10_000 received can be handed back.
        val quote = shop.app.returns.quote(shop.tenant.id, order.id, shop.line(order, 3), ReturnSettlement.CASH_REFUND)
        assertEquals(30_000L, quote.totalPaise)
        assertEquals(10_000L, quote.refundPaise)

        shop.returnOf(order, 3, ReturnSettlement.CASH_REFUND).getOrThrow()
        assertEquals(0L, shop.app.sales.order(order.id)!!.paidPaise)
        // Nothing stays owed once all three units and the 10_000 collected have gone back; the
        // newest ledger row is an adjustment.
        assertEquals(0L, shop.outstanding())
        assertEquals(LedgerType.ADJUSTMENT, shop.app.customers.observeLedger(shop.customer.id).first().first().type)

        // A second cash refund can take what the first left of the cash collected.
        val paid = shop.order(qty = 3, receivedPaise = 30_000).getOrThrow()
        // On an order paid 30_000 in full, two units refund 20_000 and the last unit the remaining
        // 10_000.
        assertEquals(20_000L, shop.returnOf(paid, 2, ReturnSettlement.CASH_REFUND).getOrThrow().refundPaise)
        assertEquals(10_000L, shop.returnOf(paid, 1, ReturnSettlement.CASH_REFUND).getOrThrow().refundPaise)
        assertEquals(0L, shop.app.sales.order(paid.id)!!.paidPaise)

        val unpaid = shop.order(qty = 1).getOrThrow()
        // No cash was collected on this order, so a cash refund is refused; stock is 9 because
        // both earlier orders were fully restocked and this one took a unit.
        assertTrue(shop.returnOf(unpaid, 1, ReturnSettlement.CASH_REFUND).isFailure)
        assertEquals(9, shop.stock())
    }
}
