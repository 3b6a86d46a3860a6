/*
 * Robolectric Compose tests that drive MainActivity through the parties list, the party editor and
 * the party detail. Each test seeds data through signedInOwner, seedParty and pay before the shell
 * shows, then opens the tab with openParties. It checks the visible text and also reads the stored
 * customers back through app.customers with runBlocking. FreshSession is the outer rule (order 0),
 * so it wraps the activity that the compose rule launches.
 */
package com.raltalio.app.ui.customers

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.util.now
import com.raltalio.app.typeInto
import com.raltalio.app.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J20-J23: the Parties tab, the party editor and the party detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CustomersTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * waitForText only proves that text is present, so this polls for up to 10 s until no node
     * carries exactly this text.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun partiesListShowsBalancesAndFiltersByRouteAndSearch() {
        // Rahim owes 1,500 taka against a 1,000 taka limit, so he is over his limit. Karim has
        // limit 0, which the editor's own label reads as no cap, so he cannot be over.
        compose.signedInOwner { t ->
            seedParty(t, "Rahim Store", "North", limitTaka = 1_000, openingTaka = 1_500)
            seedParty(t, "Karim Traders", "South", limitTaka = 0, openingTaka = 0)
        }
        compose.openParties()
        compose.waitForText("Rahim Store")
        // This is Rahim's opening balance of 1,500 taka, shown on the list as his balance.
        compose.waitForText("৳1,500.00")
        compose.waitForText("Karim Traders")
        // One party is over its limit, and the owner may add parties.
        compose.waitForText("Adjust limit or block order")
        compose.onNodeWithContentDescription("Add customer").assertExists()

        // "South" can match more than one node, so only clickable ones are kept and the first is
        // tapped.
        compose.onAllNodes(hasText("South") and hasClickAction()).onFirst().performClick()
        gone("Rahim Store")
        // The route filter is cleared first so that only the search narrows the list. The
        // lowercase "rahim" is still expected to find "Rahim Store".
        compose.click("All routes")
        compose.typeInto("Search name, code or phone", "rahim")
        gone("Karim Traders")
        compose.waitForText("Rahim Store")
    }

    @Test
    fun addPartyRefusesABadPhoneThenSavesWithOpeningBalance() {
        val session = compose.signedInOwner()
        compose.openParties()
        compose.onNodeWithContentDescription("Add customer").performClick()
        compose.waitForText("New party")
        compose.typeInto("Shop name", "Nadia Stores")
        // "12345" has 5 digits, not 11, so saving must be refused.
        compose.typeInto("Mobile number", "12345")
        compose.typeInto("Route", "East")
        compose.typeInto("Credit limit (0 = no cap)", "5000")
        compose.typeInto("Opening balance", "1200")
        compose.click("Add party")
        compose.waitForText("Enter a valid 11-digit mobile number")
        // The lambda reads the current list again on each call, taking the flow's first emission.
        val customers = { runBlocking { app.customers.observeCustomers(session.tenantId!!).first() } }
        // The refused save wrote nothing.
        assertTrue(customers().isEmpty())

        // Only the phone is typed again after the dialog, so the other fields must survive the
        // error.
        compose.click("OK")
        compose.typeInto("Mobile number", "01811111111")
        compose.click("Add party")
        // Back on the list, the new party shows its opening balance as outstanding.
        compose.waitForText("৳1,200.00")
        val saved = customers().single()
        // 5000 taka typed into the form is stored in paise, ×100 = 500_000.
        assertEquals(500_000L, saved.creditLimitPaise)
        assertEquals("East", saved.route)
        // The opening balance heads the ledger, so it is the outstanding.
        assertEquals(120_000L, runBlocking { app.customers.outstanding(saved.id) })
    }

    @Test
    fun editPartyRenamesAndDeactivatesIt() {
        // lateinit because the id is assigned inside the seed lambda, which runs during
        // signedInOwner.
        lateinit var id: String
        compose.signedInOwner { t -> id = seedParty(t, "Rahim Store", "North", 0, 0).id }
        compose.openParties()
        compose.click("Rahim Store")
        compose.onNodeWithContentDescription("Edit party").performClick()
        compose.waitForText("Save changes")
        compose.typeInto("Shop name", "Rahim & Sons")
        // The edit outlives the activity being recreated (e.g. a rotation).
        compose.activityRule.scenario.recreate()
        compose.waitForText("Rahim & Sons")
        // onNode needs exactly one toggleable node. seedParty saves the party active, so one tap
        // turns it inactive.
        compose.onNode(isToggleable()).performClick()
        compose.click("Save changes")
        // 01711111111 is the fixed phone number that seedParty gives every party.
        compose.waitForText("North · 01711111111 · Inactive")
        val saved = runBlocking { app.customers.customer(id)!! }
        assertEquals("Rahim & Sons", saved.name)
        assertFalse(saved.active)
    }

    @Test
    fun partyDetailShowsOutstandingLedgerAndOrders() {
        compose.signedInOwner { t ->
            val c = seedParty(t, "Rahim Store", "North", 0, 1_500)
            runBlocking {
                // The order goes straight into the DAO as a DRAFT with 80_000 among its amounts,
                // bypassing the sales repository.
                app.database.orderDao().insert(
                    Order("ord1", t, "SO-0001", c.id, c.name, "", OrderStatus.DRAFT, 0, 0, 0, 80_000, 0,
                        PaymentMode.CREDIT, now(), null, null, null, "", ""),
                )
            }
            // pay sleeps 5 ms first, so this 500 taka payment sorts after the opening entry in the
            // ledger.
            pay(t, c, 500)
        }
        compose.openParties()
        compose.click("Rahim Store")
        // 1,500 opening − 500 paid = 1,000. The draft order's amount is not part of this figure.
        compose.waitForText("৳1,000.00")
        compose.waitForText("Opening balance · ", substring = true)
        compose.waitForText("Payment · ", substring = true)
        compose.waitForText("SO-0001 · Draft", substring = true)
        compose.waitForText("New order")
        compose.waitForText("Record payment")
    }
}
