/*
 * Exercises the receivables ledger screen. An owner is signed in with two parties: one is paid 500
 * against its seeded amount, and the other is seeded with zeros. The screen must show the
 * remaining due, a party count of one and both names. The single toggle must hide the zero party.
 * Opening a payment row from the history tab must land on that party's detail page.
 */
package com.raltalio.app.ui.ledger

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.click
import com.raltalio.app.ui.returns.openFromMore
import com.raltalio.app.ui.customers.pay
import com.raltalio.app.ui.customers.seedParty
import com.raltalio.app.ui.customers.signedInOwner
import com.raltalio.app.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J24: the receivables ledger. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LedgerTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun ledgerShowsDuesAndHistoryAndOpensTheParty() {
        // The block runs with the new tenant t; its seeding finishes before the first screen
        // assertion below.
        compose.signedInOwner { t ->
            pay(t, seedParty(t, "Rahim Store", "North", 0, 1_500), 500)
            seedParty(t, "Karim Traders", "South", 0, 0)
        }
        compose.openFromMore("Ledger")
        compose.waitForText("Ledger")
        // 1_500 seeded minus the 500 paid leaves ৳1,000.00 due.
        compose.waitForText("৳1,000.00")
        compose.waitForText("1 parties")
        compose.waitForText("৳500.00")
        compose.waitForText("Karim Traders")

        // onNode fails when more than one node matches, so this assumes the screen has exactly one
        // toggleable control.
        compose.onNode(isToggleable()).performClick()
        // Polls for up to 10 s until the zero-figure party is no longer in the tree.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Karim Traders").fetchSemanticsNodes().isEmpty() }
        compose.click("History (2)")
        compose.waitForText("Payment received", substring = true)
        // The matching text can occur on more than one history row, so only the first match is
        // opened.
        compose.onAllNodes(hasText("Payment received", substring = true)).onFirst().performClick()
        compose.waitForText("No credit line")
    }
}
