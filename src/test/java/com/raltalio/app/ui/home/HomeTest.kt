/*
 * Tests the home dashboard, the More menu and the subscription screen. trialWorkspace turns a new
 * workspace into a trial ending 8 days from now and signs in. The dashboard test seeds a product,
 * a customer and one cash order through the repositories. It checks the dashboard cards and
 * compares them with the stats from app.reports.observeDashboard.
 */
package com.raltalio.app.ui.home

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.createWorkspace
import com.raltalio.app.reveal
import com.raltalio.app.signIn
import com.raltalio.app.waitForText
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.asActor
import com.raltalio.app.core.repo.CartLineInput
import com.raltalio.app.core.repo.CreateOrderInput
import com.raltalio.app.core.repo.CustomerInput
import com.raltalio.app.core.repo.ProductInput
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.now
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J11 Home dashboard, J49 More menu, J48 Subscription. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** A workspace on trial that ends in 8 days, its owner signed in. */
    private fun trialWorkspace(): Session {
        val tenant = createWorkspace()
        // 8 × 86_400_000 ms is eight days, which the home screen shows as "Trial · 8 days left".
        runBlocking { app.database.tenantDao().update(tenant.copy(status = TenantStatus.TRIAL, trialEndsAt = now() + 8 * 86_400_000L)) }
        return signIn()
    }

    @Test
    fun dashboardShowsTodaysTradeAndOpensSubscription() {
        val session = trialWorkspace()
        val tenantId = session.tenantId!!
        val owner = session.asActor()
        runBlocking {
            // Opening stock is 10 units. Selling 2 below at 10_000 paise each gives 20_000 paise.
            val product = app.catalog.saveProduct(
                tenantId, null,
                ProductInput("RICE-5", "Rice 5 kg", "", "Staples", "bag", "5 kg", 12_000, 10_000, 0, "", 20, true),
                owner.id, openingQty = 10,
            ).getOrThrow()
            val customer = app.customers.saveCustomer(
                tenantId, null,
                CustomerInput("Karim Store", "Karim", "01911111111", "", "Mirpur", "Mirpur", "", 10_000_000, 0, true),
            ).getOrThrow()
            // The default warehouse must exist for the order; !! fails the test if it does not.
            val warehouse = app.catalog.defaultWarehouse(tenantId)!!
            // One CASH order of two units, placed as the owner.
            app.sales.createOrder(
                tenantId, owner,
                CreateOrderInput(customer.id, warehouse.id, listOf(CartLineInput(product.id, 2)), PaymentMode.CASH, "", true),
            ).getOrThrow()
        }
        compose.waitForText("TODAY'S SALES")
        // The single order above.
        compose.waitForText("1 orders billed today")
        compose.waitForText("Trial · 8 days left")
        // reveal is used for cards that may sit below the visible part of the screen.
        compose.reveal("Stock in").assertIsEnabled()
        // 10 opening − 2 sold = 8 left.
        compose.reveal("8 left")
        compose.reveal("Karim Store")
        compose.reveal("2 sold · ${formatPaise(20_000)}")
        val stats = runBlocking { app.reports.observeDashboard(tenantId).first().stats }
        // 2 × 10_000 = 20_000 paise.
        assertEquals(20_000L, stats.todaySalesPaise)
        // The one product counts as low stock after the sale.
        assertEquals(1, stats.lowStockCount)

        // Tapping the trial badge opens the subscription screen, which uses different wording.
        compose.click("Trial · 8 days left")
        compose.waitForText("Trial · 8 days remaining")
    }

    @Test
    fun moreRowsOpenTheirScreens() {
        trialWorkspace()
        compose.waitForText("TODAY'S SALES")
        compose.click("More")
        compose.waitForText("Returns & damages")
        compose.reveal("Warehouses")
        // The owner's row and the About row both lead to the settings screen headed "Workspace and
        // account".
        compose.click("Test Owner")
        compose.waitForText("Workspace and account")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.click("About Raltalio")
        compose.waitForText("Workspace and account")
        compose.onNodeWithContentDescription("Back").performClick()
        // The trial hint row opens the subscription screen.
        compose.click("Choose a plan to keep billing after the trial.")
        compose.waitForText("Trial · 8 days remaining")
    }

    @Test
    fun ownerChangesThePlan() {
        // The workspace starts on the Growth plan.
        val tenant = createWorkspace()
        signIn()
        compose.waitForText("TODAY'S SALES")
        compose.click("Growth plan")
        compose.waitForText("Active subscription")
        compose.waitForText("1 / 10")
        compose.click("Choose Scale")
        // Switching needs a confirmation.
        compose.click("Switch plan")
        // Once Growth is offered as a choice again, Scale is the current plan.
        compose.waitForText("Choose Growth")
        runBlocking {
            // The tenant record and the subscription row must both carry the new plan.
            assertEquals("SCALE", app.saas.tenant(tenant.id)!!.planCode)
            assertEquals("SCALE", app.database.subscriptionDao().forTenant(tenant.id)!!.planCode)
        }
    }
}
