/*
 * Tests the catalog list and category filter, adding and editing products, product detail and
 * receiving stock. Products are seeded with the InventoryTest helpers or entered through the
 * screens. Each test checks the result in the UI and in app.catalog. One test creates a whole
 * workspace and signs in through the screens before adding a product.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.core.repo.StockInInput
import com.raltalio.app.createWorkspace
import com.raltalio.app.fillWorkspace
import com.raltalio.app.signInThroughScreen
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

/** J26 catalog, J27 add product, J28 edit product, J29 product detail, J31 stock in. */
@RunWith(RobolectricTestRunner::class)
// A tall screen keeps every row of these short lists composed, so absent rows are really absent.
@Config(qualifiers = "w411dp-h1600dp")
class ProductsTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun catalogListsProductsAndFiltersByCategory() {
        // Chanachur is in Snacks by default and the juice is in Beverages.
        val tenantId = createWorkspace().id
        addProduct(tenantId, "Chanachur 200g", "CHN200", opening = 4)
        addProduct(tenantId, "Mango Juice 250ml", "MJ250", opening = 0, category = "Beverages")
        compose.openStockTab()
        compose.click("Catalog")
        compose.waitForText("2 products", substring = true)
        compose.waitForText("Chanachur 200g")
        compose.click("Beverages")
        // Polls until the Snacks product is gone from the list.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Chanachur 200g")).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Mango Juice 250ml")
        // The category filter only changes the screen; the repository still holds both products.
        assertEquals(2, runBlocking { app.catalog.observeProducts(tenantId).first().size })
    }

    /** Adds Mango Juice 250ml (SKU mj250, trade price 25, 48 opening) from the catalog's add button. */
    private fun addMangoJuiceFromCatalog() {
        compose.onNodeWithContentDescription("Add product").performClick()
        compose.typeInto("Product name", "Mango Juice 250ml")
        // The SKU is typed in lowercase; it is expected to be stored as MJ250.
        compose.typeInto("SKU / barcode", "mj250")
        compose.typeInto("Trade price", "25")
        compose.typeInto("Opening stock", "48")
        compose.click("Save product")
    }

    @Test
    fun addProductWithOpeningStockThenDuplicateSkuIsRefused() {
        val tenantId = createWorkspace().id
        compose.openStockTab()
        compose.click("Catalog")
        // The second pass enters the same SKU again and must be refused.
        repeat(2) {
            compose.waitForText("Catalog")
            addMangoJuiceFromCatalog()
        }
        // The lowercase "mj250" clashes with the stored MJ250.
        compose.waitForText("SKU MJ250 is already used")
        // single() shows that the refused save added no product.
        val row = runBlocking { app.catalog.observeProducts(tenantId).first().single() }
        assertEquals(listOf("MJ250", "48"), listOf(row.sku, row.totalQty.toString()))
        val movement = runBlocking { app.catalog.observeProductMovements(row.productId).first().single() }
        // Only the first save's opening movement of 48 exists.
        assertEquals(MovementType.OPENING to 48, movement.type to movement.qtyDelta)
    }

    @Test
    fun newWorkspaceSavesAProductAndReceivesStockOnTheScreens() {
        // The workspace is made through the setup screens, so no createWorkspace call is used.
        compose.fillWorkspace("Karim Uddin", "246810", "Padma Foods", "PDM", "004455667", "01755555555")
        compose.click("Create workspace")
        compose.waitForText("Workspace created")
        compose.click("Go to sign in")
        // The phone and PIN are the ones just entered when filling in the workspace.
        compose.signInThroughScreen("01755555555", "246810")
        compose.showStockTab()
        compose.click("Catalog")
        addMangoJuiceFromCatalog()
        // "1 product" is matched as a substring of the catalog's count line.
        compose.waitForText("1 product", substring = true)
        compose.click("Mango Juice 250ml")
        // The opening stock of 48 shows on the product detail.
        compose.waitForText("48 pc")
        compose.click("Stock in")
        compose.typeInto("Quantity received", "12")
        compose.click("Receive stock")
        // 48 opening + 12 received = 60.
        compose.waitForText("60 pc")
        // This test made no tenant through the helpers, so its id is looked up by the code PDM.
        val tenantId = runBlocking { app.database.tenantDao().byCode("PDM")!!.id }
        assertEquals(60, runBlocking { app.catalog.observeProducts(tenantId).first().single().totalQty })
    }

    @Test
    fun editProductRenamesIt() {
        val tenantId = createWorkspace().id
        val product = addProduct(tenantId, "Chanachur 200g", "CHN200", opening = 4)
        compose.openStockTab()
        compose.click("Chanachur 200g")
        compose.waitForText("STOCK ON HAND")
        compose.onNodeWithContentDescription("Edit product").performClick()
        compose.waitForText("Edit product")
        compose.typeInto("Product name", "Chanachur Hot 200g")
        // The edit outlives the activity being recreated (e.g. a rotation).
        compose.activityRule.scenario.recreate()
        // The edit screen is back after recreation, with the typed name kept.
        compose.waitForText("Save product")
        compose.click("Save product")
        compose.waitForText("STOCK ON HAND")
        compose.waitForText("Chanachur Hot 200g")
        assertEquals("Chanachur Hot 200g", runBlocking { app.catalog.product(product.id)!!.name })
    }

    @Test
    fun productDetailShowsStockByWarehouseMarginAndMovements() {
        val tenantId = createWorkspace().id
        val product = addProduct(tenantId, "Chanachur 200g", "CHN200", opening = 20)
        compose.openStockTab()
        compose.click("Chanachur 200g")
        compose.waitForText("20 pc")
        compose.waitForText("Main Godown")
        // 16% fits (12_000 − 10_000) / 12_000 ≈ 16.7%, cut to a whole number.
        compose.waitForText("16%")
        compose.waitForText("Recent movements")
        compose.waitForText("Opening stock", substring = true)
        assertEquals(20, runBlocking { app.catalog.observeStockRow(product.id, tenantId).first()!!.totalQty })
    }

    @Test
    fun stockInReceivesAPurchaseAndZeroQuantityIsRefused() {
        val tenantId = createWorkspace().id
        val product = addProduct(tenantId, "Chanachur 200g", "CHN200", opening = 20)
        compose.openStockTab()
        compose.click("Chanachur 200g")
        compose.click("Stock in")
        compose.typeInto("Quantity received", "0")
        // The UI blocks zero before any save.
        compose.onNodeWithText("Receive stock").assertIsNotEnabled()
        // The repository refuses zero on its own as well, with this exact message.
        val zero = runBlocking { app.catalog.receiveStock(StockInInput(product.id, app.catalog.warehouses(tenantId).single().id, 0, 0, ""), ownerId, tenantId) }
        assertEquals("Quantity must be greater than zero", zero.exceptionOrNull()?.message)
        compose.typeInto("Quantity received", "12")
        // 95 taka is stored as 9_500 paise.
        compose.typeInto("Unit cost (optional)", "95")
        compose.typeInto("Note (optional)", "INV-7")
        // The preview adds the quantity before saving: 20 + 12 = 32.
        compose.waitForText("On hand: 20 → 32")
        compose.click("Receive stock")
        compose.waitForText("32 pc")
        assertEquals(32, runBlocking { app.catalog.observeStockRow(product.id, tenantId).first()!!.totalQty })
        // The purchase is picked out by its type, because the opening movement is also in the
        // list.
        val purchase = runBlocking { app.catalog.observeProductMovements(product.id).first().first { it.type == MovementType.PURCHASE } }
        assertEquals(Triple(12, 9_500L, "INV-7"), Triple(purchase.qtyDelta, purchase.unitCostPaise, purchase.note))
    }
}
