package com.raltalio.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1 splash then first-run setup; J2 creating the first workspace. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun tenants() = runBlocking { app.database.tenantDao().count() }

    @Test
    fun splashThenFirstRunSetup() {
        // The first frame is the splash; frames are held so it can be seen before the data arrives.
        compose.mainClock.autoAdvance = false
        compose.waitForText("Distribution, simplified.")
        compose.mainClock.autoAdvance = true
        compose.waitForText("Set up Raltalio")
    }

    @Test
    fun createsTheFirstWorkspaceThenShowsSignIn() {
        compose.fillWorkspace("Test Owner", OWNER_PIN)
        compose.click("Create workspace")
        compose.waitForText("Workspace created")
        compose.click("Go to sign in")
        compose.waitForText("Sign in with your mobile number")
        assertEquals(1, tenants())
    }

    @Test
    fun missingOwnerNameOrFourDigitPinCreatesNothing() {
        compose.fillWorkspace("", OWNER_PIN)
        compose.click("Create workspace")
        compose.waitForText("Owner name is required")
        compose.click("OK")
        compose.typeInto("Owner name", "Test Owner")
        compose.typeInto("Trader PIN (6-8 digits)", "1234")
        compose.reveal("Create workspace").assertIsNotEnabled()
        assertEquals(0, tenants())
    }
}
