package com.raltalio.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J5/J6: a locked session shows the lock screen until the right PIN is entered. */
@RunWith(RobolectricTestRunner::class)
class LockTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun onlyTheRightPinUnlocks() {
        createWorkspace()
        signIn()
        compose.waitForText("Parties")
        // What the idle timeout calls once it has passed.
        runBlocking { app.auth.lock() }
        compose.waitForText("Raltalio is locked")
        compose.tryPin("000000", "Unlock")
        compose.waitForText("Incorrect PIN")
        compose.waitForText("Raltalio is locked")
        compose.typeInto("PIN", OWNER_PIN)
        compose.click("Unlock")
        compose.waitForText("Parties")
    }
}
