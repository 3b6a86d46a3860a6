/*
 * Drives the Sales team board end to end under Robolectric against a seeded workspace. The setup
 * creates a workspace and a rep, saves the rep's plan and an invoice attributed to the rep, then
 * walks the owner's UI to the board. The three tests then check the board's totals against the
 * repository, step the rep's month view, and edit the plan through a recreated activity. The
 * private helpers scroll the single scrollable list to a node before acting on it.
 */
package com.raltalio.app.ui.salesteam

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.createWorkspace
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.db.User
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.asActor
import com.raltalio.app.core.util.formatMonth
import com.raltalio.app.core.util.monthEndExclusive
import com.raltalio.app.core.util.now
import com.raltalio.app.core.util.startOfMonth
import com.raltalio.app.reveal
import com.raltalio.app.signIn
import com.raltalio.app.ui.team.addRep
import com.raltalio.app.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J43-J45: a rep with a ৳1,00,000 target at 5 % who billed one ৳20,000 invoice this month; the
 * owner reaches the board from More › Team.
 */
@RunWith(RobolectricTestRunner::class)
class SalesTeamTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so it is in place before MainActivity
     * launches and stays until after the activity closes.
     */
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Set in the setup and read by every test for its id, name and tenant.
     */
    private lateinit var rep: User

    @Before
    fun repWithPlanAndInvoice() = runBlocking {
        // The workspace must exist first because the rep and the plan are both scoped to its id.
        val tenantId = createWorkspace().id
        rep = addRep(tenantId)
        // The signed-in owner is the actor the plan is saved under.
        val owner = signIn()
        // The target is 10_000_000 paise (৳1,00,000) and 500 basis points (5 %); getOrThrow fails
        // the setup if the save is refused.
        app.salesTeam.savePlan(tenantId, rep.id, 10_000_000, 500, listOf("Mirpur"), true, owner.asActor()).getOrThrow()
        // The order is CONFIRMED, dated now() so it falls in the current month, and carries the
        // rep's id and name. Its 2_000_000 paise (৳20,000) is what the board shows as ৳20k.
        app.database.orderDao().insert(
            Order(
                "ord-1", tenantId, "INV-0001", "cus-1", "Karim Store", "wh-1", OrderStatus.CONFIRMED,
                2_000_000, 0, 0, 2_000_000, 0, PaymentMode.CREDIT, now(), now(), null, rep.id, rep.name, "",
            ),
        )
        compose.click("More")
        tap(hasText("Team"))
        compose.onNodeWithContentDescription("Sales team").performClick()
        // Waiting for the progress line confirms that both the plan and the invoice have reached
        // the board before any test runs.
        compose.waitForText("৳20k of ৳1L target")
    }

    @Test
    fun j43_boardShowsEachRepsTargetNetSalesProgressAndCommission() {
        compose.waitForText("Commission ৳1k")
        compose.waitForText("1 reps on a target")
        // The window runs from startOfMonth() to its exclusive month end, and first() takes the
        // first emitted team.
        val team = runBlocking { app.salesTeam.observeTeam(rep.tenantId!!, startOfMonth(), monthEndExclusive(startOfMonth())).first() }
        val rina = team.members.first { it.userId == rep.id }
        // 20,000 of 100,000 is 20 %, and 5 % of 2_000_000 paise gives 100_000 paise, which is the
        // ৳1k on screen.
        assertEquals(20, rina.percentOfTarget)
        assertEquals(100_000L, rina.commissionPaise)
    }

    @Test
    fun j44_repMonthShowsProgressAndInvoicesAndStepsMonths() {
        tap(hasText("Rina Rep"))
        // 1,00,000 − 20,000 leaves ৳80,000.
        compose.waitForText("৳80,000.00 left to hit target")
        compose.reveal("INV-0001 · Karim Store")
        tap(hasContentDescription("Previous month"))
        // The only order is dated now(), so the month reached by Previous month, which
        // formatMonth(startOfMonth(1)) is expected to name, has no invoices.
        compose.reveal("Rina Rep has no invoices in ${formatMonth(startOfMonth(1))}.")
        tap(hasContentDescription("Next month"))
        // Next month returns to the current month, where the invoice row is tappable again.
        tap(hasText("INV-0001 · Karim Store"))
        compose.waitForText("INV-0001")
    }

    @Test
    fun j45_planEditorRefusesCommissionOver20PercentAndSavesTheNewPlan() {
        tap(hasText("Rina Rep"))
        compose.onNodeWithContentDescription("Edit plan").performClick()
        compose.waitForText("Save plan")
        // 25 is above the 20 % cap, so the save must be refused.
        field("Commission").performTextReplacement("25")
        compose.click("Save plan")
        compose.waitForText("Commission must be between 0% and 20%")
        field("Monthly target").performTextReplacement("150000")
        // A fractional percentage is accepted and stored as 750 basis points.
        field("Commission").performTextReplacement("7.5")
        // The edits outlive the activity being recreated (e.g. a rotation).
        compose.activityRule.scenario.recreate()
        compose.waitForText("Save plan")
        compose.click("Save plan")
        // The plan line on screen contains more text than this, so only a substring match is
        // required.
        compose.waitForText("৳1.5L monthly target", substring = true)
        val plan = runBlocking { app.salesTeam.profileFor(rep.id)!! }
        assertEquals(15_000_000L, plan.targetPaise)
        assertEquals(750, plan.commissionBps)
    }

    /** Clicks the node [matcher] finds once scrolled into view (the list prefetches unplaced rows). */
    private fun tap(matcher: SemanticsMatcher) {
        // performScrollToNode composes the lazy row, and performScrollTo then brings it fully on
        // screen so the click lands. Both lookups need exactly one match.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)
        compose.onNode(matcher).performScrollTo().performClick()
    }

    /**
     * This matches the editable node that shows [label], after scrolling it into the composition,
     * and returns it for a text action.
     */
    private fun field(label: String) = (hasSetTextAction() and hasText(label)).let { matcher ->
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)
        compose.onNode(matcher)
    }
}
