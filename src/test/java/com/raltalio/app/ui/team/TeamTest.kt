/*
 * Drives the Team screen and its member editor under Robolectric, with the workspace owner signed
 * in. Each test starts from a new workspace and, where it needs one, a sales rep added through the
 * repository by addRep, which SalesTeamTest also uses. Tests act through the UI and then check the
 * stored users by phone, or sign out and sign back in through the sign-in screen to prove that
 * credentials changed.
 */
package com.raltalio.app.ui.team

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.OWNER_PHONE
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.createWorkspace
import com.raltalio.app.core.db.User
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.repo.NewUserInput
import com.raltalio.app.reveal
import com.raltalio.app.signIn
import com.raltalio.app.signInThroughScreen
import com.raltalio.app.typeInto
import com.raltalio.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The default rep's login phone. j40 also types it into the add form, and j41 and j42 use it to
 * look up or sign in the rep.
 */
const val REP_PHONE = "01811111111"
/**
 * Sets the rep's PIN at creation. j40 and j42 sign in with it, and in j42 it must fail after the
 * reset.
 */
const val REP_PIN = "112233"

/** Adds a sales rep to [tenantId] through the repository. */
fun addRep(tenantId: String, name: String = "Rina Rep", phone: String = REP_PHONE): User = runBlocking {
    // The rep gets UserRole.SALES, and getOrThrow turns a refused add, such as a duplicate phone,
    // into a test failure.
    app.users.addUser(tenantId, NewUserInput(name, phone, "", UserRole.SALES, REP_PIN)).getOrThrow()
}

/** J39-J42: the Team screen, reached from More as the workspace owner. */
@RunWith(RobolectricTestRunner::class)
class TeamTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var tenantId: String

    /**
     * Each test gets its own tenantId, which stored() uses to look up users.
     */
    @Before
    fun workspace() { tenantId = createWorkspace().id }

    private fun openTeam() {
        signIn()
        compose.click("More")
        tap("Team")
        // Waiting for the seats header confirms the Team screen is open before a test acts on it.
        compose.waitForText("Team seats")
    }

    /**
     * Reads the user row for [phone] in this test's tenant, and the !! fails the test if no row
     * exists.
     */
    private fun stored(phone: String) = runBlocking { app.database.userDao().byPhoneInTenant(tenantId, phone)!! }

    /** Clicks [text] once scrolled fully into view (the test screen is small; the list prefetches unplaced rows). */
    private fun tap(text: String) {
        // The screen may still be loading its rows from the database.
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        // Scrolling the single scrollable list to the text first makes sure its row exists before
        // the lookup below.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /**
     * Matching only clickable nodes leaves out any non-clickable node with the same text, which
     * onNode would otherwise report as an ambiguous match.
     */
    private fun pressButton(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    @Test
    fun j39_listShowsRolesActiveStateAndSeatsOfThePlan() {
        addRep(tenantId)
        // With the owner, Rina and the now-inactive Gone Guy, the workspace has three accounts,
        // two of them active.
        runBlocking { app.users.setActive(addRep(tenantId, "Gone Guy", "01900000000"), false).getOrThrow() }
        openTeam()
        compose.waitForText("2 active · 3 total accounts")
        compose.waitForText("2 / 10") // the Growth plan's 10 seats
        compose.reveal("Owner · $OWNER_PHONE")
        compose.reveal("Inactive")
        // usedUsers counts 2 here, the same as the active accounts shown on screen.
        assertEquals(2, runBlocking { app.saas.entitlements(tenantId).usedUsers })
    }

    @Test
    fun j40_addMemberRefusesATakenPhoneAndTheNewMemberSignsIn() {
        openTeam()
        compose.onNodeWithContentDescription("Add teammate").performClick()
        compose.typeInto("Full name", "Rina Rep")
        // The owner's phone is already taken, so this first attempt must be refused.
        compose.typeInto("Phone (login)", OWNER_PHONE)
        compose.typeInto("PIN (6–8 digits)", REP_PIN)
        pressButton("Add member")
        compose.waitForText("A team member with this phone already exists")
        compose.click("OK")
        // The phone is typed again with a free number after the refusal is dismissed.
        compose.typeInto("Phone (login)", REP_PHONE)
        pressButton("Add member")
        compose.waitForText("Sales rep · $REP_PHONE")
        assertEquals(UserRole.SALES, stored(REP_PHONE).role)

        runBlocking { app.signOut() }
        // Signing in as the new member proves that the phone and PIN entered in the form were
        // saved.
        compose.signInThroughScreen(REP_PHONE, REP_PIN)
        compose.waitForText("Parties")
    }

    @Test
    fun j41_editMemberAndDeactivateWhileTheOnlyOwnerStays() {
        addRep(tenantId)
        openTeam()
        tap("Test Owner")
        // Changing the only owner to Admin would leave the workspace without an owner, so the save
        // must fail.
        tap("Admin")
        compose.click("Save changes")
        compose.waitForText("A workspace needs at least one owner")
        compose.click("OK")
        compose.onNodeWithContentDescription("Back").performClick()

        tap("Rina Rep")
        compose.typeInto("Full name", "Rina Rahman")
        compose.typeInto("Email (optional)", "rina@example.com")
        // The edits outlive the activity being recreated (e.g. a rotation).
        compose.activityRule.scenario.recreate()
        compose.waitForText("Rina Rahman")
        tap("Accountant")
        // The member editor has a single toggle, and switching it off deactivates Rina, which the
        // list then shows as Disabled.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(isToggleable())
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.click("Save changes")
        compose.waitForText("Disabled")
        compose.reveal("Rina Rahman")
        val rina = stored(REP_PHONE)
        assertEquals(listOf("Rina Rahman", "rina@example.com"), listOf(rina.name, rina.email))
        assertEquals(UserRole.ACCOUNTANT, rina.role)
        assertFalse(rina.active)
        // The failed role change earlier left the owner's role unchanged.
        assertEquals(UserRole.OWNER, stored(OWNER_PHONE).role)
    }

    @Test
    fun j42_resetPinThenTheOldPinFailsAndTheNewOneSignsIn() {
        addRep(tenantId)
        openTeam()
        tap("Rina Rep")
        tap("Reset PIN")
        compose.typeInto("New PIN", "246810")
        compose.click("Reset")
        // The test waits until the New PIN field is gone, which shows the reset dialog has closed.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("New PIN")).fetchSemanticsNodes().isEmpty() }

        runBlocking { app.signOut() }
        compose.signInThroughScreen(REP_PHONE, REP_PIN)
        // The original REP_PIN is rejected after the reset.
        compose.waitForText("Incorrect PIN")
        compose.typeInto("PIN", "246810")
        compose.click("Sign in")
        compose.waitForText("Parties")
    }
}
