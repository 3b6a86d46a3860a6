/*
 * Drives order flows end to end through MainActivity, with shop() building a workspace, customer
 * and product that the other helpers read. shop() must run first in every test, because order(),
 * stored(), ledger() and stock() read its lateinit fields and would throw otherwise. Orders are
 * created either through the repository via order() or through the new-order screen. After the UI
 * acts, the test checks order status, paid amount, warehouse stock, ledger rows and stock
 * movements in the repository. Amounts are in paise, so the ৳100 product is 10_000 and two units
 * total 20_000.
 */
package com.raltalio.app.ui.orders

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.reveal
import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.db.Product
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.ReturnReason
import com.raltalio.app.core.model.ReturnSettlement
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.asActor
import com.raltalio.app.core.repo.CartLineInput
import com.raltalio.app.core.repo.CreateOrderInput
import com.raltalio.app.core.repo.CustomerInput
import com.raltalio.app.core.repo.ProductInput
import com.raltalio.app.core.repo.ReturnLineInput
import com.raltalio.app.createWorkspace
import com.raltalio.app.signIn
import com.raltalio.app.typeInto
import com.raltalio.app.waitForText
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J12-J19: orders, their detail actions, payments and the invoice PDF, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * FreshSession is the outer rule, so each test starts from the state it prepares before
     * MainActivity launches.
     */
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The fields are assigned only inside shop() and are read by every helper below.
     */
    private lateinit var session: Session
    private lateinit var customer: Customer
    private lateinit var product: Product
    private lateinit var warehouseId: String

    /** Signed-in owner, customer "Rahim Store" and 10 units of a ৳100 VAT-free product. */
    private fun shop(creditLimitPaise: Long = 1_000_000L) = runBlocking {
        val tenant = createWorkspace()
        session = signIn()
        // The default limit of 1_000_000 paise allows the ৳200 orders used here; tests pass 0 to
        // exercise the credit checks.
        customer = app.customers.saveCustomer(tenant.id, null, CustomerInput("Rahim Store", "Rahim", "01812345678", "", "", "Mirpur", "", creditLimitPaise, 0, true)).getOrThrow()
        // Opening quantity 10 is the baseline for the stock assertions: 10 - 2 = 8 after a sale,
        // and back to 10 after a cancel.
        product = app.catalog.saveProduct(tenant.id, null, ProductInput("MJ-1", "Mango Juice", "", "Drinks", "pcs", "", 10_000, 10_000, 0, "", 2, true), session.userId, openingQty = 10).getOrThrow()
        // The !! assumes a new workspace always has a default warehouse; all stock checks use it.
        warehouseId = app.catalog.defaultWarehouse(tenant.id)!!.id
    }

    /** Two units for Rahim Store through the repository. */
    private fun order(confirm: Boolean, paidPaise: Long = 0): Order = runBlocking {
        // Every order is two units of the shop product; confirm decides whether it is saved as a
        // draft or confirmed at once.
        app.sales.createOrder(session.tenantId!!, session.asActor(), CreateOrderInput(customer.id, warehouseId, listOf(CartLineInput(product.id, 2)), PaymentMode.CASH, "", confirm, paidPaise)).getOrThrow()
    }

    /**
     * single() throws unless the tenant has exactly one order, so this helper only fits tests that
     * create one.
     */
    private fun stored(): Order = runBlocking { app.sales.observeOrders(session.tenantId!!).first().single() }
    private fun ledger() = runBlocking { app.customers.observeLedger(customer.id).first() }
    private fun stock() = runBlocking { app.sales.availableStock(product.id, warehouseId) }

    private fun openOrdersTab() {
        compose.waitForText("Orders")
        // "Orders" text can appear in more than one place, so matching the Tab role picks the
        // bottom tab itself.
        compose.onNode(hasText("Orders") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
    }

    private fun openOrder(order: Order) {
        openOrdersTab()
        // List rows read "<orderNo> · Rahim Store"; waiting first avoids clicking before the list
        // has loaded.
        compose.waitForText("${order.orderNo} · Rahim Store")
        compose.click("${order.orderNo} · Rahim Store")
        compose.waitForText(order.orderNo)
    }

    /** Clicks [text] once it is on screen. */
    private fun tap(text: String) {
        compose.waitForText(text)
        compose.click(text)
    }

    @Test
    fun ordersTabListsOrdersAndOpensOne() {
        shop()
        val draft = order(confirm = false)
        openOrder(draft)
        // An unconfirmed order shows this status on its detail page.
        compose.waitForText("Awaiting office review")
    }

    @Test
    fun ownerCreatesAndConfirmsAnOrderWithPayment() {
        shop()
        openOrdersTab()
        compose.onNodeWithContentDescription("New order").performClick()
        tap("Rahim Store")
        tap("Add")
        // Add puts the product in the cart and one Increase makes two, which the 20_000 total
        // asserted below confirms.
        compose.onAllNodesWithContentDescription("Increase").onFirst().performClick()
        compose.typeInto("Received now", "50")
        compose.click("Confirm order")
        compose.waitForText("Confirmed & invoiced")
        val saved = stored()
        assertEquals(OrderStatus.CONFIRMED, saved.status)
        // Typing 50 into the received field is stored as 5_000 paise paid against the 20_000
        // total.
        assertEquals(20_000L to 5_000L, saved.totalPaise to saved.paidPaise)
        assertEquals(8, stock())
        // Sorting makes the check independent of the order in which the two ledger rows are
        // returned.
        assertEquals(listOf(LedgerType.INVOICE, LedgerType.PAYMENT), ledger().map { it.type }.sorted())
        assertTrue(runBlocking { app.catalog.observeProductMovements(product.id).first() }.any { it.type == MovementType.SALE && it.qtyDelta == -2 })
    }

    @Test
    fun repositoryErrorOnCreateShows() {
        // A credit limit of 0 with nothing paid makes the confirm fail in the repository; the
        // error surfaces as text and no order is stored.
        shop(creditLimitPaise = 0)
        openOrdersTab()
        compose.onNodeWithContentDescription("New order").performClick()
        tap("Rahim Store")
        tap("Add")
        compose.click("Confirm order")
        compose.waitForText("Rahim Store has no credit line", substring = true)
        assertTrue(runBlocking { app.sales.observeOrders(session.tenantId!!).first() }.isEmpty())
    }

    @Test
    fun adminConfirmsDraftOverCreditLimit() {
        // A draft can be saved at a zero limit because it is not confirmed; confirming it from the
        // detail page then raises the limit dialog.
        shop(creditLimitPaise = 0)
        openOrder(order(confirm = false))
        compose.click("Confirm")
        compose.waitForText("Credit limit exceeded")
        // Override confirms despite the limit, and the stock drops from 10 to 8 just as in a
        // normal confirm.
        tap("Override")
        compose.waitForText("Confirmed & invoiced")
        assertEquals(OrderStatus.CONFIRMED, stored().status)
        assertEquals(8, stock())
    }

    @Test
    fun confirmedOrderIsMarkedDelivered() {
        shop()
        openOrder(order(confirm = true))
        compose.click("Mark delivered")
        compose.waitForText("The order is complete. Outstanding follows the party payment.")
        assertEquals(OrderStatus.DELIVERED, stored().status)
    }

    @Test
    fun cancellingAConfirmedOrderReturnsStockAndPostsCreditNote() {
        shop()
        openOrder(order(confirm = true))
        compose.click("Cancel order")
        tap("Yes, cancel")
        // Cancelling finishes asynchronously, so the test polls the stored status before checking
        // the stock and ledger.
        compose.waitUntil(10_000) { stored().status == OrderStatus.CANCELLED }
        compose.reveal("This order is closed.").assertExists()
        // The two sold units return to stock, and the credit note equals the full 20_000 invoice.
        assertEquals(10, stock())
        assertEquals(20_000L, ledger().single { it.type == LedgerType.CREDIT_NOTE }.creditPaise)
    }

    @Test
    fun detailShowsLinesTotalsReturnsAndTimeline() {
        shop()
        val sale = order(confirm = true, paidPaise = 3_000)
        // The return is recorded through the repository before the detail page opens, so the page
        // must show it without a refresh.
        val ret = runBlocking {
            app.returns.recordReturn(session.tenantId!!, sale.id, listOf(ReturnLineInput(app.sales.items(sale.id).single().id, 1)), ReturnReason.DAMAGED, ReturnSettlement.ACCOUNT_CREDIT, "", session.asActor()).getOrThrow()
        }
        openOrder(sale)
        // Line format: quantity × unit price and the VAT rate, which is 0% for this product.
        compose.waitForText("2 × ৳100.00 · VAT 0%")
        // Total 200, paid 30, returned 100: balance 70.
        listOf("Mango Juice", "Total", "Paid", "৳30.00", "Returned", "Balance", "৳70.00", "Return ${ret.returnNo}", "Delivered").forEach { compose.reveal(it).assertExists() }
    }

    @Test
    @Config(shadows = [ShadowPdfDocumentWriter::class])
    fun invoicePdfIsWrittenAndShared() {
        shop()
        openOrder(order(confirm = true))
        compose.onNodeWithContentDescription("Share PDF").performClick()
        val activity = shadowOf(compose.activity)
        // The share goes on on the main looper, which Robolectric runs only when idled.
        compose.waitUntil(10_000) { compose.waitForIdle(); activity.peekNextStartedActivity() != null }
        val chooser = activity.nextStartedActivity
        // The chooser wraps the actual ACTION_SEND intent, and that intent carries the file as a
        // content URI in EXTRA_STREAM.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // single() expects exactly one written file in the documents cache directory.
        val file = File(compose.activity.cacheDir, "sales-documents").listFiles()!!.single()
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to send.action)
        // The URI uses the provider authority and the sales_documents path, which map to that
        // cache directory.
        assertEquals("content://com.raltalio.app.pilot.documents/sales_documents/${file.name}", uri.toString())
        // The name starts with the first order number of the new workspace, and the body starts
        // with the header the shadow writer emits.
        assertTrue(file.name.startsWith("invoice-SO-0001-") && file.readText().startsWith("%PDF"))
    }

    @Test
    fun paymentAgainstInvoiceRaisesPaidAndPostsLedgerRow() {
        shop()
        openOrder(order(confirm = true))
        compose.click("Record payment")
        compose.waitForText("Outstanding after")
        compose.typeInto("Amount received", "0")
        // The dialog title has the same text, so hasClickAction narrows the match to the button.
        compose.onNode(hasText("Record payment") and hasClickAction()).performClick()
        // An amount of 0 is refused with a message, and the dialog stays open for a second try.
        compose.waitForText("Payment amount must be greater than zero")
        compose.typeInto("Amount received", "50")
        compose.onNode(hasText("Record payment") and hasClickAction()).performClick()
        compose.waitForText("Confirmed & invoiced")
        assertEquals(5_000L, stored().paidPaise)
        // The payment of 50 is stored as 5_000 paise, both on the order and as the credit of a
        // single PAYMENT ledger row.
        assertEquals(5_000L, ledger().single { it.type == LedgerType.PAYMENT }.creditPaise)
    }
}
