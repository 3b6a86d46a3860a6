package com.raltalio.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J4 sign-in by phone and PIN. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun ownerSignsInToTheTenantShell() {
        createWorkspace()
        compose.signInThroughScreen(OWNER_PHONE, OWNER_PIN)
        listOf("Home", "Orders", "Stock", "Parties", "More").forEach { compose.waitForText(it) }
    }

    @Test
    fun wrongPinsShowTheErrorAndTheFifthLocksTheAccount() {
        createWorkspace()
        compose.signInThroughScreen(OWNER_PHONE, "000000")
        compose.waitForText("Incorrect PIN")
        repeat(3) { compose.tryPin("000000", "Sign in") }
        compose.tryPin("000000", "Sign in")
        compose.waitForText("Too many wrong PINs. This account is locked for 15 minutes.")
        // Locked: even the right PIN is refused now.
        compose.tryPin(OWNER_PIN, "Sign in")
        compose.waitForText("Too many wrong PINs. Try again in", substring = true)
    }
}
