/*
 * Shared helpers for the inventory UI tests, which ProductsTest in the same package uses as well.
 * ownerId and addProduct seed products through the repository with runBlocking. openStockTab signs
 * in and then shows the Stock tab. The tests check the stock list totals, the low-stock and search
 * filters, and the movements log, then compare with repository flows.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.OWNER_PHONE
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.core.db.Product
import com.raltalio.app.core.repo.ProductInput
import com.raltalio.app.createWorkspace
import com.raltalio.app.signIn
import com.raltalio.app.typeInto
import com.raltalio.app.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The owner's id in the test workspace. */
internal val ownerId: String get() = runBlocking { app.auth.accountsForPhone(OWNER_PHONE).single().userId }

/** A product of [tenantId] with [opening] units in its main warehouse (price 100, MRP 120). */
internal fun addProduct(tenantId: String, name: String, sku: String, opening: Int, category: String = "Snacks"): Product = runBlocking {
    // 12_000 and 10_000 paise are the MRP 120 and price 100 named above, and ownerId does its own
    // blocking account lookup.
    app.catalog.saveProduct(
        tenantId, null, ProductInput(sku, name, "", category, "pc", "", 12_000, 10_000, 5, "", 10, true), ownerId, opening,
    ).getOrThrow()
}

/** Signs the owner in and opens the Stock tab. */
internal fun ComposeTestRule.openStockTab() {
    // The workspace must already exist when this is called.
    signIn()
    showStockTab()
}

/** Opens the Stock tab of the signed-in shell. */
internal fun ComposeTestRule.showStockTab() {
    // Waiting first means the signed-in shell is up. Taking the first node matters because "Stock"
    // can match more than one.
    waitForText("Stock")
    onAllNodesWithText("Stock").onFirst().performClick()
    // The "Inventory" heading confirms the tab has opened.
    waitForText("Inventory")
}

/** J25 stock overview and J32 movements log. */
@RunWith(RobolectricTestRunner::class)
// A tall screen keeps every row of these short lists composed, so absent rows are really absent.
@Config(qualifiers = "w411dp-h1600dp")
class InventoryTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun stockTabShowsStockWithLowStockFilterAndSearch() {
        val tenantId = createWorkspace().id
        // 4 + 60 = 64 units on hand over 2 SKUs, both in the single warehouse.
        addProduct(tenantId, "Chanachur 200g", "CHN200", opening = 4)
        addProduct(tenantId, "Mustard Oil 1L", "MO1L", opening = 60)
        compose.openStockTab()
        compose.waitForText("2 SKUs · 1 warehouses")
        compose.waitForText("64 units on hand")
        compose.waitForText("Mustard Oil 1L")
        // The Low stock tile keeps only products at or below their alert level.
        compose.onAllNodesWithText("Low stock").onFirst().performClick()
        compose.waitForText("Show all")
        // Polls for up to 5 s until the non-low product has gone from the list.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Mustard Oil 1L").fetchSemanticsNodes().isEmpty() }
        compose.click("Show all")
        // "MO1" matches the SKU MO1L, not the product name.
        compose.typeInto("Search product or SKU", "MO1")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Chanachur 200g").fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Mustard Oil 1L")
        val rows = runBlocking { app.catalog.observeProducts(tenantId).first() }
        // observeProducts is expected to yield the products in this order, 4 then 60.
        assertEquals(listOf(4, 60), rows.map { it.totalQty })
    }

    @Test
    fun movementsLogFiltersByDirectionAndSearch() {
        val tenantId = createWorkspace().id
        val product = addProduct(tenantId, "Chanachur 200g", "CHN200", opening = 20)
        runBlocking {
            // A new workspace has one warehouse; single() asserts it.
            val warehouseId = app.catalog.warehouses(tenantId).single().id
            // 15 is the new quantity, not a change: 20 → 15 is logged as a −5 movement.
            app.catalog.adjustStock(product.id, warehouseId, 15, "Damaged in rain", ownerId, tenantId).getOrThrow()
        }
        compose.openStockTab()
        compose.click("Movements")
        // +20 comes from opening stock and −5 from the adjustment.
        compose.waitForText("2 movements · +20 in / -5 out")
        compose.waitForText("Damaged in rain", substring = true)
        compose.click("Stock in")
        // With the "Stock in" filter on, the outgoing adjustment disappears.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Damaged in rain", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Opening stock", substring = true)
        // A second tap turns the filter off, so the search below covers both directions.
        compose.click("Stock in")
        compose.typeInto("Search product, note or type", "rain")
        compose.waitForText("-5")
        val stored = runBlocking { app.catalog.observeMovements(tenantId).first() }
        // The values are sorted because the test does not fix the order of the movements.
        assertEquals(listOf(-5, 20), stored.map { it.qtyDelta }.sorted())
    }
}
