/*
 * Checks two stock flows by driving MainActivity under Robolectric and then reading the repository
 * to confirm what the screen showed. In the first flow, a product with an opening quantity of 20
 * is counted down to 8 through the adjust dialog. The test asserts both the new total and the
 * ADJUSTMENT movement that records the difference. In the second flow, warehouses are added one
 * through the screen and one through the repository until the plan cap is reached. The next add
 * through the screen must then be refused, and the count must stay unchanged.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.createWorkspace
import com.raltalio.app.typeInto
import com.raltalio.app.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J30 adjust stock and J33 warehouses: dialogs with text fields, which freeze on a sized screen. */
@RunWith(RobolectricTestRunner::class)
class StockTest {
    /**
     * order = 0 makes FreshSession the outer rule, so its setup runs before the compose rule
     * launches MainActivity and its teardown runs after the activity is gone.
     */
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun adjustStockToTheCountedQuantity() {
        val tenantId = createWorkspace().id
        val product = addProduct(tenantId, "Chanachur 200g", "CHN200", opening = 20)
        compose.openStockTab()
        compose.click("Chanachur 200g")
        compose.waitForText("20 pc")
        compose.click("Adjust stock")
        compose.typeInto("Counted quantity (pc)", "8")
        compose.typeInto("Reason", "Cycle count")
        compose.click("Save count")
        compose.waitForText("8 pc")
        // Reads only the first emission of the stock-row flow, so the save must already be stored;
        // waiting for "8 pc" on screen just above ensures that.
        assertEquals(8, runBlocking { app.catalog.observeStockRow(product.id, tenantId).first()!!.totalQty })
        val adjustment = runBlocking { app.catalog.observeProductMovements(product.id).first().first { it.type == MovementType.ADJUSTMENT } }
        // The movement's delta is the counted quantity minus the stock before the count: 8 - 20 =
        // -12, stored together with the typed reason.
        assertEquals(-12 to "Cycle count", adjustment.qtyDelta to adjustment.note)
    }

    @Test
    fun addWarehouseThenThePlanCapRefusesAnother() {
        val tenantId = createWorkspace().id
        compose.openStockTab()
        compose.click("Warehouses")
        // A new workspace already lists one warehouse, so the add through the screen makes two.
        compose.waitForText("1 godowns")
        compose.onNodeWithContentDescription("Add warehouse").performClick()
        compose.typeInto("Name", "North Godown")
        compose.click("Save")
        compose.waitForText("North Godown")
        // Growth allows 3: the third is added here, the fourth is refused.
        runBlocking { app.catalog.addWarehouse(tenantId, "Van 1", "", ownerId).getOrThrow() }
        // Waiting for the new count on screen shows that the list follows writes made through the
        // repository, not only those made in the dialog.
        compose.waitForText("3 godowns")
        compose.onNodeWithContentDescription("Add warehouse").performClick()
        compose.typeInto("Name", "Van 2")
        compose.click("Save")
        // The refusal text names the plan and its limit of 3.
        compose.waitForText("Your Growth plan includes 3 warehouse(s). Upgrade to add more.")
        // The refused save must leave the repository at three warehouses.
        assertEquals(3, runBlocking { app.catalog.warehouses(tenantId).size })
    }
}
