package com.raltalio.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.raltalio.app.core.db.SeedData
import com.raltalio.app.core.model.TenantStatus
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J9: each sign-out returns to sign-in. */
@RunWith(RobolectricTestRunner::class)
class SignOutTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun signOutFrom(screenText: String) {
        compose.waitForText(screenText)
        compose.click("Sign out")
        compose.waitForText("Sign in with your mobile number")
    }

    @Test
    fun fromTheLockScreen() {
        createWorkspace()
        signIn()
        runBlocking { app.auth.lock() }
        signOutFrom("Raltalio is locked")
    }

    @Test
    fun fromTheSuspendedScreen() {
        val tenant = createWorkspace()
        signIn()
        runBlocking { app.saas.setTenantStatus(tenant.id, TenantStatus.SUSPENDED).getOrThrow() }
        app.auth.refreshSession()
        signOutFrom("Workspace suspended")
    }

    @Test
    fun fromThePlatformConsole() {
        createWorkspace()
        runBlocking { SeedData.seedPlatformUser(app.database) }
        signIn(SeedData.PLATFORM_PHONE, SeedData.DEMO_PIN)
        signOutFrom("Console")
    }
}
