/*
 * Checks that the range chips change the sales report. The Shop fixture makes two confirmed
 * invoices: two units today (৳200) and three units (৳300) backdated 20 days. Under the default
 * 7-day range, only ৳200 counts and ৳500 must be absent. After the 30 days chip is chosen, both
 * invoices count, giving ৳500 and five units sold.
 */
package com.raltalio.app.ui.reports

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.reveal
import com.raltalio.app.ui.returns.Shop
import com.raltalio.app.ui.returns.openFromMore
import com.raltalio.app.waitForText
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J38: the sales report over a chosen range, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReportsTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun j38_rangeChipsChangeTheRange() {
        val shop = Shop()
        shop.invoice(qty = 2)
        // A second invoice of ৳300 (৳100 paid) confirmed twenty days ago: outside 7 days, inside 30.
        val old = shop.invoice(qty = 3, paidPaise = 10_000)
        val twentyDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20)
        // Both the placed and the confirmed timestamps are moved, so the report treats the invoice
        // as 20 days old whichever timestamp it filters on.
        runBlocking { app.database.orderDao().update(old.copy(placedAt = twentyDaysAgo, confirmedAt = twentyDaysAgo)) }
        compose.openFromMore("Reports")
        compose.waitForText("Revenue")
        listOf("Top products · 7 days", "Average order", "1 routes", "৳400.00", "2 sold · ৳200.00").forEach { compose.reveal(it) }
        compose.waitForText("৳200.00")
        // ৳200 + ৳300 = ৳500 must not appear while the range is 7 days.
        assertTrue(compose.onAllNodes(hasText("৳500.00")).fetchSemanticsNodes().isEmpty())
        compose.click("30 days")
        // Waiting for the combined total shows that the chip change has been applied before the
        // other labels are checked.
        compose.waitForText("৳500.00")
        listOf("Last 30 days", "Top products · 30 days", "5 sold · ৳500.00").forEach { compose.reveal(it) }
    }
}
