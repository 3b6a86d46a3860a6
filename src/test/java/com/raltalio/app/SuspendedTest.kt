/*
 * Drives a suspension round trip on the screen: the workspace is made and signed in through the
 * repositories, its status is set to suspended and the session refreshed, the suspension notice
 * must appear, and once the status is active again Retry must bring back the Parties screen.
 */
package com.raltalio.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.raltalio.app.core.model.TenantStatus
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J10: a suspended workspace's user sees the notice; Retry loads the session again. */
@RunWith(RobolectricTestRunner::class)
class SuspendedTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun noticeThenRetryAfterReactivation() {
        val tenant = createWorkspace()
        signIn()
        compose.waitForText("Parties")
        runBlocking { app.saas.setTenantStatus(tenant.id, TenantStatus.SUSPENDED).getOrThrow() }
        app.auth.refreshSession()
        compose.waitForText("$BUSINESS_NAME is suspended. Contact Raltalio support to restore access.")
        runBlocking { app.saas.setTenantStatus(tenant.id, TenantStatus.ACTIVE).getOrThrow() }
        compose.click("Retry")
        compose.waitForText("Parties")
    }
}
