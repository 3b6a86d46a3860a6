/*
 * Covers SalesRepository's order rules on a shop holding 10 units at 10_000 paise each: confirming
 * takes stock and posts an invoice, drafts wait for an admin, the credit limit yields only to an
 * admin override, and the plan's monthly order cap applies. Refused orders must leave stock,
 * balance and the order list as they were.
 */
package com.raltalio.app.core

import com.raltalio.app.core.db.Plan
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.model.asActor
import com.raltalio.app.core.repo.NewUserInput
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Order create/confirm (SalesRepository): stock, credit limit with its admin override, monthly quota. */
@RunWith(RobolectricTestRunner::class)
class OrderRulesTest {

    @Test
    fun confirmingDeductsStockAndInvoicesAndRefusesMoreThanInStock() = test {
        val shop = openShop(stock = 10)
        val order = shop.order(qty = 4).getOrThrow()
        assertEquals(OrderStatus.CONFIRMED, order.status)
        // 10 - 4 = 6 in stock, and 4 × 10_000 = 40_000 paise owed since nothing was received.
        assertEquals(6, shop.stock())
        assertEquals(40_000L, shop.outstanding())
        assertEquals(LedgerType.INVOICE, shop.app.customers.observeLedger(shop.customer.id).first().single().type)

        // Seven exceeds the six left; the refused order is not stored.
        assertTrue(shop.order(qty = 7).isFailure)
        assertEquals(6, shop.stock())
        assertEquals(1, shop.app.sales.observeOrders(shop.tenant.id).first().size)
    }

    @Test
    fun draftsMoveNoStockAndOnlyAnAdminConfirmsThem() = test {
        val shop = openShop(stock = 10)
        shop.app.users.addUser(shop.tenant.id, NewUserInput("Sumon", "01822222222", "", UserRole.SALES, "555555")).getOrThrow()
        val rep = shop.app.auth.signIn(shop.app.auth.accountsForPhone("01822222222").single().userId, "555555")
            .getOrThrow().asActor()

        // The sales rep cannot create a confirmed order but may save a draft, which leaves stock
        // at 10.
        assertTrue(shop.order(qty = 3, actor = rep).isFailure)
        val draft = shop.order(qty = 3, confirm = false, actor = rep).getOrThrow()
        assertEquals(10, shop.stock())
        assertTrue(shop.app.sales.confirmOrder(shop.tenant.id, draft.id, rep).isFailure)
        shop.app.sales.confirmOrder(shop.tenant.id, draft.id, shop.owner).getOrThrow()
        assertEquals(7, shop.stock())
        assertEquals(30_000L, shop.outstanding())
    }

    @Test
    fun creditLimitRefusesUnlessAnAdminOverrides() = test {
        val shop = openShop(stock = 10, creditLimitPaise = 50_000)
        shop.order(qty = 4).getOrThrow()
        // 40_000 owed plus 20_000 would be 60_000, over the 50_000 limit.
        val over = shop.order(qty = 2).exceptionOrNull()?.message.orEmpty()
        assertTrue(over, over.contains("over the credit limit"))
        // Paying enough now keeps the customer inside the limit.
        shop.order(qty = 2, receivedPaise = 10_000).getOrThrow()

        // The balance now sits at exactly 50_000 (40_000 + 20_000 - 10_000); confirming a 20_000
        // draft is refused without the override and gives 70_000 with it.
        val draft = shop.order(qty = 2, confirm = false).getOrThrow()
        assertTrue(shop.app.sales.confirmOrder(shop.tenant.id, draft.id, shop.owner).isFailure)
        shop.app.sales.confirmOrder(shop.tenant.id, draft.id, shop.owner, allowCreditOverride = true).getOrThrow()
        assertEquals(70_000L, shop.outstanding())
    }

    @Test
    fun monthlyOrderQuotaRefusesConfirmingOverThePlan() = test {
        val shop = openShop(stock = 10)
        val planDao = shop.app.database.planDao()
        val plan: Plan = planDao.byCode(shop.tenant.planCode)!!
        // Stores the tenant's plan again with a cap of two orders a month.
        planDao.insertAll(listOf(plan.copy(maxOrdersPerMonth = 2)))

        shop.order(qty = 1).getOrThrow()
        val draft = shop.order(qty = 1, confirm = false).getOrThrow()
        // With one confirmed order and one draft this month, a third order is refused and the
        // draft can no longer be confirmed; only the first order's unit left stock, 10 - 1 = 9.
        val refused = shop.order(qty = 1).exceptionOrNull()?.message.orEmpty()
        assertTrue(refused, refused.contains("2 orders per month"))
        assertTrue(shop.app.sales.confirmOrder(shop.tenant.id, draft.id, shop.owner).isFailure)
        assertEquals(9, shop.stock())
    }
}
