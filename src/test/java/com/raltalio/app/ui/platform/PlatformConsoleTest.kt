/*
 * Tests the platform admin console against the seeded training data. seededPlatformAdmin waits for
 * the app, seeds the database, finishes setup and signs in the platform admin, in that order.
 * openTab switches PlatformShell tabs; PlatformTenantTest shares both helpers. The screen
 * assertions are built from values read through app.saas rather than fixed numbers, except for the
 * seeded counts of two workspaces and one trial.
 */
package com.raltalio.app.ui.platform

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.core.db.SeedData
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.formatPaiseShort
import com.raltalio.app.core.util.formatShortDate
import com.raltalio.app.reveal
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

/** Fills the database as a training build does and signs in the seeded platform admin. */
fun seededPlatformAdmin() = runBlocking {
    // Blocks until the ready flow emits true, so seeding does not start before the app can accept
    // it.
    app.ready.first { it }
    SeedData.seedIfEmpty(app.database)
    app.finishWorkspaceSetup()
    // Signing in comes last, after the workspace setup has run on the seeded data.
    signIn(SeedData.PLATFORM_PHONE, SeedData.DEMO_PIN)
}

/** Opens one of PlatformShell's bottom tabs (its icon carries the tab's name). */
fun ComposeTestRule.openTab(label: String) {
    waitForText("Console")
    // The label sits on the tab's icon, which the merged tree hides inside the tab node, so the
    // unmerged tree is searched.
    onNode(hasContentDescription(label), useUnmergedTree = true).performClick()
}

/** J50 console, J51 workspace list, J56 plans. */
@RunWith(RobolectricTestRunner::class)
class PlatformConsoleTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun consoleCountsWorkspacesAndListsTrialsEnding() {
        seededPlatformAdmin()
        val stats = runBlocking { app.saas.observePlatformStats().first() }
        assertEquals(2 to 1, stats.tenants to stats.trials)
        compose.waitForText("${stats.active} active")
        compose.reveal("On trial").assertExists()
        // The annual figure is computed as the monthly recurring amount × 12 in the short money
        // format.
        compose.reveal(formatPaiseShort(stats.mrrPaise * 12)).assertExists()
        val trial = runBlocking { app.saas.observeOverviews().first() }.single { it.status == "TRIAL" }
        // The !! requires the one TRIAL workspace to have an end date; the row joins that date
        // with its product count.
        compose.reveal("Ends ${formatShortDate(trial.trialEndsAt!!)} · ${trial.products} products").assertExists()
        compose.click("Usage & status")
        compose.waitForText("2 distributor tenants")
    }

    @Test
    fun workspacesFilterBySearchAndStatusAndOpenOne() {
        seededPlatformAdmin()
        compose.openTab("Workspaces")
        compose.waitForText("2 distributor tenants")
        compose.reveal("Sunrise Distributors").assertExists()
        // The Trial filter hides Sunrise Distributors, so the test polls until that name has left
        // the tree.
        compose.click("Trial 1")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Sunrise Distributors")).fetchSemanticsNodes().isEmpty() }
        compose.click("All 2")
        // The search text is Meghna Traders' workspace code, which the detail page then shows.
        compose.typeInto("Search name, code, phone or owner", "MEG")
        compose.click("Meghna Traders")
        compose.waitForText("Workspace code")
        compose.onNodeWithText("MEG").assertExists()
    }

    @Test
    fun plansShowPriceLimitsAndWorkspacesOnEach() {
        seededPlatformAdmin()
        compose.openTab("Plans")
        val plans = runBlocking { app.saas.observePlans().first() }
        plans.forEach { compose.reveal("${formatPaise(it.priceMonthlyPaise)}/month").assertExists() }
        compose.reveal("Distribution")
        // Two workspaces spread over the plans give two plans at "1 workspaces" and one plan at "0
        // workspaces".
        assertEquals(2, compose.onAllNodes(hasText("1 workspaces")).fetchSemanticsNodes().size)
        compose.onNodeWithText("0 workspaces").assertExists()
    }
}
