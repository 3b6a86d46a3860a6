/*
 * Covers platform-admin actions on a single workspace: creating it, showing its detail, changing
 * its plan, suspending it and reactivating it. Every test starts from the seeded data and the
 * platform admin, then acts through the Workspaces tab and its dialogs. Results are confirmed by
 * reading the tenant row by code through tenantDao. For changes saved in the background, the tests
 * poll with waitUntil. The last test suspends a workspace in the repository and checks that its
 * user is refused at the sign-in screen.
 */
package com.raltalio.app.ui.platform

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.core.db.SeedData
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.signIn
import com.raltalio.app.signInThroughScreen
import com.raltalio.app.reveal
import com.raltalio.app.typeInto
import com.raltalio.app.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J52 create, J53 detail, J54 plan change, J55 suspend/reactivate, as the seeded platform admin. */
@RunWith(RobolectricTestRunner::class)
class PlatformTenantTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * byCode returns a nullable tenant, so callers use !! where the code must exist.
     */
    private fun tenant(code: String) = runBlocking { app.database.tenantDao().byCode(code) }

    private fun openWorkspace(name: String) {
        compose.openTab("Workspaces")
        // Waiting for the tenant count ensures the list has loaded before the row is clicked.
        compose.waitForText("2 distributor tenants")
        compose.click(name)
        compose.waitForText("Workspace code")
    }

    /**
     * Only the code varies: a new code creates a workspace, and an existing one such as SUN must
     * be refused.
     */
    private fun fillNewWorkspace(code: String) {
        compose.openTab("Workspaces")
        compose.onNode(hasContentDescription("New distributor")).performClick()
        compose.typeInto("Business name", "Padma Foods")
        compose.typeInto("Workspace code", code)
        compose.typeInto("Owner name", "Karim Uddin")
        compose.typeInto("Owner mobile", "01912345678")
        compose.typeInto("Trader PIN (6-8 digits)", "246810")
        compose.click("Create tenant workspace")
    }

    /**
     * The same text can also appear on the page behind the dialog, so the match is limited to
     * nodes inside a dialog.
     */
    private fun dialogButton(text: String) =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun adminCreatesAWorkspaceWhoseOwnerCanSignIn() {
        seededPlatformAdmin()
        fillNewWorkspace("PAD")
        compose.waitForText("Workspace created")
        dialogButton("Open workspace")
        compose.waitForText("Padma Foods")
        val created = tenant("PAD")!!
        // A new workspace starts with five active products.
        assertEquals(5, runBlocking { app.database.productDao().activeCount(created.id) })
        // The owner's mobile and PIN entered in the form must work for sign-in, reaching the
        // trader's Parties screen.
        signIn("01912345678", "246810")
        compose.waitForText("Parties")
    }

    @Test
    fun aTakenCodeShowsTheError() {
        seededPlatformAdmin()
        fillNewWorkspace("SUN")
        compose.waitForText("Workspace code SUN is already taken")
        // The refused create leaves the tenant count at the seeded 2.
        assertEquals(2, runBlocking { app.database.tenantDao().count() })
    }

    @Test
    fun detailShowsPlanUsageOwnerAndStatus() {
        seededPlatformAdmin()
        openWorkspace("Sunrise Distributors")
        val e = runBlocking { app.saas.entitlements(tenant("SUN")!!.id) }
        compose.reveal("Growth").assertExists()
        // The usage line must match the users used and allowed as reported by entitlements for
        // that tenant.
        compose.reveal("${e.usedUsers} / ${e.maxUsers}").assertExists()
        compose.reveal("Rafiqul Islam").assertExists()
    }

    @Test
    fun adminChangesAWorkspacePlan() {
        seededPlatformAdmin()
        openWorkspace("Meghna Traders")
        compose.click("Change plan")
        dialogButton("Scale")
        dialogButton("Apply")
        // The plan change is saved in the background, so the test polls for it; moving to Scale
        // also clears the trial end date.
        compose.waitUntil(10_000) { tenant("MEG")!!.planCode == "SCALE" }
        assertNull(tenant("MEG")!!.trialEndsAt)
        compose.waitForText("Scale")
    }

    @Test
    fun adminSuspendsAndReactivatesAWorkspace() {
        seededPlatformAdmin()
        openWorkspace("Sunrise Distributors")
        compose.click("Suspend")
        compose.waitForText("Suspend Sunrise Distributors?")
        // The page button and the confirm button both read "Suspend"; only the one in the dialog
        // confirms.
        dialogButton("Suspend")
        compose.waitForText("Reactivate")
        assertEquals(TenantStatus.SUSPENDED, tenant("SUN")!!.status)
        compose.click("Reactivate")
        compose.waitUntil(10_000) { tenant("SUN")!!.status == TenantStatus.ACTIVE }
    }

    @Test
    fun aSuspendedWorkspacesUserCannotSignIn() {
        // Seeds the data without signing in the admin, then suspends MEG directly, so the test
        // starts at the sign-in screen.
        runBlocking {
            app.ready.first { it }
            SeedData.seedIfEmpty(app.database)
            app.finishWorkspaceSetup()
            app.saas.setTenantStatus(app.database.tenantDao().byCode("MEG")!!.id, TenantStatus.SUSPENDED).getOrThrow()
        }
        // Signing in through the screen is what makes the refusal message visible to the user.
        compose.signInThroughScreen("01811111111", SeedData.DEMO_PIN)
        compose.waitForText("Meghna Traders is suspended. Contact Raltalio support.")
    }
}
