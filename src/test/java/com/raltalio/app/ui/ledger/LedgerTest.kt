package com.raltalio.app.ui.ledger

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.click
import com.raltalio.app.ui.customers.pay
import com.raltalio.app.ui.customers.seedParty
import com.raltalio.app.ui.customers.signedInOwner
import com.raltalio.app.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J24: the receivables ledger. */
@RunWith(RobolectricTestRunner::class)
class LedgerTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun ledgerShowsDuesAndHistoryAndOpensTheParty() {
        // The shell opens on the "ledger" destination (its navigation deep link).
        compose.activity.intent = Intent(Intent.ACTION_VIEW, Uri.parse("android-app://androidx.navigation/ledger"))
        lateinit var rahim: com.raltalio.app.core.db.Customer
        val session = compose.signedInOwner { t ->
            rahim = seedParty(t, "Rahim Store", "North", 0, 1_500)
            seedParty(t, "Karim Traders", "South", 0, 0)
        }
        pay(session, rahim, 500)
        compose.waitForText("Ledger")
        compose.waitForText("৳1,000.00")
        compose.waitForText("1 parties")
        compose.waitForText("৳500.00")
        compose.waitForText("Karim Traders")

        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Karim Traders").fetchSemanticsNodes().isEmpty() }
        compose.click("History (2)")
        compose.waitForText("Payment received")
        compose.click("Payment received")
        compose.waitForText("No credit line")
    }
}
