/*
 * Covers sales returns through MainActivity, using the Shop fixture and its ৳100 product.
 * recordOne records a one-unit return as account credit through the repository, either to seed the
 * list and detail pages or to change stock in the middle of a UI flow. The tests then check the
 * screen text, together with the return rows, refunds, order paid amount, stock and movements, and
 * ledger rows read from the repositories. Return numbers start at RTN-0001 in each fresh
 * workspace.
 */
package com.raltalio.app.ui.returns

import android.content.Intent
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.core.db.SalesReturn
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.core.model.ReturnReason
import com.raltalio.app.core.model.ReturnSettlement
import com.raltalio.app.core.model.asActor
import com.raltalio.app.core.repo.ReturnLineInput
import com.raltalio.app.reveal
import com.raltalio.app.ui.orders.ShadowPdfDocumentWriter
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

/** J34-J37: returns list, recording a return, its detail and the credit-note PDF, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReturnsTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the first emission of the tenant's returns flow, which is enough for the counts and
     * lookups below.
     */
    private fun returns(shop: Shop) = runBlocking { app.returns.observeReturns(shop.tenantId).first() }

    /** One unit of the shop's invoice back as account credit, through the repository. */
    private fun recordOne(shop: Shop, orderId: String, note: String = ""): SalesReturn = runBlocking {
        // single() assumes the invoice has exactly one line, as every Shop invoice does.
        val itemId = app.sales.items(orderId).single().id
        app.returns.recordReturn(shop.tenantId, orderId, listOf(ReturnLineInput(itemId, 1)), ReturnReason.EXPIRED, ReturnSettlement.ACCOUNT_CREDIT, note, shop.session.asActor()).getOrThrow()
    }

    /**
     * The return is recorded before the screen is opened, so it is RTN-0001 and the only row the
     * list shows.
     */
    private fun openReturn(shop: Shop, orderId: String, note: String = "") {
        recordOne(shop, orderId, note)
        compose.openFromMore("Returns & damages")
        compose.click("RTN-0001")
        compose.waitForText("Goods returned")
    }

    @Test
    fun j34_listShowsReturnsWithTheCreditedTotal() {
        val shop = Shop()
        recordOne(shop, shop.invoice().id)
        compose.openFromMore("Returns & damages")
        compose.waitForText("RTN-0001")
        // -৳100.00 is one unit of the ৳100 product, and the unit is restocked because recordOne
        // uses the EXPIRED reason.
        listOf("Rahim Store", "Credited this month", "-৳100.00", "1 restocked").forEach { compose.waitForText(it) }
        // Passing 0 as the start time sums all credits so far: one unit is 10_000 paise.
        assertEquals(10_000L, runBlocking { app.returns.observeCreditedSince(shop.tenantId, 0).first() })
        compose.onNode(hasText("Record return") and hasClickAction()).performClick()
        compose.waitForText("Pick an invoice")
    }

    @Test
    fun j35_recordsAReturnWithCashRefundAfterRefusingTooMany() {
        val shop = Shop()
        // ৳150 is paid against the ৳200 invoice, which leaves room for a cash refund.
        val order = shop.invoice(paidPaise = 15_000)
        compose.openFromMore("Returns & damages")
        compose.onNode(hasText("Record return") and hasClickAction()).performClick()
        compose.click(order.orderNo)
        compose.waitForText("What is coming back")
        // Two Increase taps set the returned quantity on the line to 2.
        repeat(2) { compose.onAllNodesWithContentDescription("Increase").onFirst().performClick() }
        compose.click("Damaged / broken")
        // Another device takes one unit back meanwhile: two are now beyond what is returnable.
        recordOne(shop, order.id)
        compose.onNode(hasText("Record return") and hasClickAction()).performClick()
        compose.waitForText("Mango Juice: only 1 left to return")
        // The refused attempt saves nothing; only the repository return exists.
        assertEquals(1, returns(shop).size)
        compose.click("OK")
        compose.onAllNodesWithContentDescription("Decrease").onFirst().performClick()
        // The first counter drops back to 1, and the last one moves that unit to damaged, as the
        // "0 restock · 1 damaged" summary shows.
        compose.onAllNodesWithContentDescription("Increase").onLast().performClick()
        compose.click("Cash refund")
        compose.reveal("Stock impact")
        compose.waitForText("0 restock · 1 damaged")
        compose.onNode(hasText("Record return") and hasClickAction()).performClick()
        compose.waitForText("RTN-0002")
        val saved = returns(shop).single { it.returnNo == "RTN-0002" }
        assertEquals(listOf(1, 0, 1), listOf(runBlocking { app.returns.returnItems(saved.id) }.single().qty, saved.restockQty, saved.damagedQty))
        // One unit at 10_000 paise is credited and paid out in full as a cash refund.
        assertEquals(10_000L to 10_000L, saved.totalPaise to saved.refundPaise)
        // The refund lowers the order's paid amount from 15_000 to 5_000.
        assertEquals(5_000L, runBlocking { app.sales.observeOrders(shop.tenantId).first() }.single().paidPaise)
        // Starting at 10, minus 2 sold, plus 1 restocked by RTN-0001, gives 9; the damaged unit
        // does not return to stock.
        assertEquals(9, runBlocking { app.sales.availableStock(shop.product.id, shop.warehouseId) })
        val moves = runBlocking { app.catalog.observeProductMovements(shop.product.id).first() }.filter { it.refId == saved.id }
        // The only stock movement for this return is a DAMAGE of -1.
        assertEquals(listOf(MovementType.DAMAGE to -1), moves.map { it.type to it.qtyDelta })
        val ledger = runBlocking { app.customers.observeLedger(shop.customer.id).first() }.filter { it.refId == saved.id }
        // A set is compared, so neither the order of the ledger rows nor repeats of a type affect
        // the check.
        assertEquals(setOf(LedgerType.CREDIT_NOTE, LedgerType.ADJUSTMENT), ledger.map { it.type }.toSet())
    }

    @Test
    fun j35_aSecondTapWhileRecordingRecordsNoSecondReturn() {
        val shop = Shop()
        val order = shop.invoice()
        compose.openFromMore("Returns & damages")
        compose.onNode(hasText("Record return") and hasClickAction()).performClick()
        compose.click(order.orderNo)
        compose.waitForText("What is coming back")
        compose.onAllNodesWithContentDescription("Increase").onFirst().performClick()
        compose.click("Damaged / broken")
        // Both taps go into one touch gesture, so the second lands while the first save may still
        // be running.
        compose.onNode(hasText("Record return") and hasClickAction()).performTouchInput { click(); click() }
        compose.waitForText("RTN-0001")
        // Idling lets any second save finish before the count is taken.
        compose.waitForIdle()
        assertEquals(1, returns(shop).size)
    }

    @Test
    fun j36_detailShowsLinesCreditReasonAndTheInvoice() {
        val shop = Shop()
        val order = shop.invoice()
        openReturn(shop, order.id, note = "Short dated")
        // The note given to recordOne must appear on the detail page, along with the reason and
        // settlement labels.
        listOf("Mango Juice", "1 returned · 1 restocked · 0 damaged", "Expired / near expiry", "Credit to account", "Kept on account", "Short dated").forEach { compose.reveal(it) }
        compose.reveal(order.orderNo)
        compose.onNodeWithContentDescription("Open invoice").assertExists()
    }

    @Test
    @Config(shadows = [ShadowPdfDocumentWriter::class])
    fun j37_creditNotePdfIsWrittenAndShared() {
        val shop = Shop()
        openReturn(shop, shop.invoice().id)
        compose.onNodeWithContentDescription("Share PDF").performClick()
        val activity = shadowOf(compose.activity)
        // The share goes on on the main looper, which Robolectric runs only when idled.
        compose.waitUntil(10_000) { compose.waitForIdle(); activity.peekNextStartedActivity() != null }
        val send = activity.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val file = File(compose.activity.cacheDir, "sales-documents").listFiles()!!.single()
        assertEquals(Intent.ACTION_SEND, send.action)
        // The file name starts with the return number, and the content starts with the PDF header
        // the shadow writer emits.
        assertTrue(file.name.startsWith("credit-note-RTN-0001-") && file.readText().startsWith("%PDF"))
    }
}
