/*
 * Tests the settings screen reached from More › Appearance: the business profile, changing one's
 * own PIN, and the auto-lock timeout. The @Before method creates the workspace, signs in and opens
 * the screen before every test. The lazy tenant lets a test read tenant.id afterwards.
 */
package com.raltalio.app.ui.home

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.OWNER_PHONE
import com.raltalio.app.OWNER_PIN
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.createWorkspace
import com.raltalio.app.signIn
import com.raltalio.app.typeInto
import com.raltalio.app.waitForText
import com.raltalio.app.core.util.PinCodec
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** J46 business profile, J8 change own PIN, J7 auto-lock timeout; from More › Appearance. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val tenant by lazy { createWorkspace() }

    @Before
    fun openSettings() {
        // Reading the lazy property creates the workspace before signIn runs.
        tenant
        signIn()
        compose.waitForText("TODAY'S SALES")
        compose.click("More")
        compose.click("Appearance")
        compose.waitForText("Workspace and account")
    }

    @Test
    fun editsTheBusinessProfileAndRefusesABadPhone() {
        compose.typeInto("Business name", "Nova Traders")
        // "0171234" has 7 digits, so the profile must not save.
        compose.typeInto("Phone", "0171234")
        // Scrolling first, because the save button can sit below the visible part of the form.
        compose.onNodeWithText("Save business profile").performScrollTo().performClick()
        compose.waitForText("Enter a valid 11-digit mobile number")
        // This dismisses the error; the business name typed earlier should remain.
        compose.click("Cancel")
        compose.typeInto("Phone", "01812345678")
        compose.onNodeWithText("Save business profile").performScrollTo().performClick()
        compose.waitForText("Business profile updated.")
        val saved = runBlocking { app.saas.tenant(tenant.id)!! }
        assertEquals("Nova Traders", saved.name)
        assertEquals("01812345678", saved.phone)
    }

    @Test
    fun changesOwnPinOnlyWithTheCurrentOne() {
        compose.click("Change PIN")
        // A wrong current PIN must be refused with the error below.
        compose.typeInto("Current PIN", "000000")
        compose.typeInto("New PIN", "975310")
        compose.click("Update PIN")
        compose.waitForText("Current PIN is incorrect")
        // The error dialog stands over the PIN dialog; both have a Cancel button.
        compose.onAllNodesWithText("Cancel").onLast().performClick()
        compose.typeInto("Current PIN", OWNER_PIN)
        compose.click("Update PIN")
        // Once no "Update PIN" node remains, the dialog has closed after saving.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Update PIN").fetchSemanticsNodes().isEmpty() }
        // accountsForPhone must return exactly one account, and its userId then loads the stored
        // user row.
        val owner = runBlocking { app.database.userDao().byId(app.auth.accountsForPhone(OWNER_PHONE).single().userId)!! }
        // The new PIN is checked against the stored salt and hash, not compared as text.
        assertTrue(PinCodec.verify("975310", owner.pinSalt, owner.pinHash))
    }

    // RaltalioRoot reads its clock through Robolectric here, so the test can let 6 minutes pass.
    @Test
    @Config(instrumentedPackages = ["com.raltalio.app.ui.RaltalioRoot"])
    fun setsTheAutoLockTimeoutAndTheLockFollowsIt() {
        compose.click("Auto-lock")
        compose.click("5 minutes")
        compose.waitForText("5 min")
        // The chosen 5 minutes is stored, not only shown.
        assertEquals(5, runBlocking { app.auth.idleTimeoutMinutes.first() })
        // The system clock moves 6 minutes, one more than the 5-minute timeout.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        // The Compose test clock also moves 6_000 ms, so pending frames and delayed work get to
        // run.
        compose.mainClock.advanceTimeBy(6_000)
        compose.waitForText("Raltalio is locked")
    }
}
