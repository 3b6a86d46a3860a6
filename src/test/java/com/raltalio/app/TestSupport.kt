package com.raltalio.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.repo.NewTenantInput
import com.raltalio.app.core.session.SessionStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

// Shared by the UI tests: each runs MainActivity on a fresh install (Robolectric gives every test
// a new application, data directory and Room database).

const val OWNER_PHONE = "01712345678"
const val OWNER_PIN = "135790"
const val BUSINESS_NAME = "Test Traders"

/** The container of this test's application. */
val app: AppContainer get() = ApplicationProvider.getApplicationContext<RaltalioApp>().container

/**
 * The session DataStore comes from a process-wide delegate, so what one test stored (signed-in
 * ids, lock flag, last phone, idle timeout) is still there in the next test of the same JVM; the
 * Room database is new for each test. Resets the session before the activity starts; use as
 * `@get:Rule(order = 0)`.
 */
class FreshSession : ExternalResource() {
    override fun before() = runBlocking {
        app.sessionStore.clear()
        app.sessionStore.rememberPhone("")
        app.sessionStore.setIdleTimeoutMinutes(SessionStore.DEFAULT_IDLE_TIMEOUT_MINUTES)
    }
}

/** Creates the first workspace and its owner through the repository, as first-run setup does. */
fun createWorkspace(): Tenant = runBlocking {
    app.ready.first { it }
    app.saas.createFirstWorkspace(
        NewTenantInput(
            name = BUSINESS_NAME, code = "TST", ownerName = "Test Owner", phone = OWNER_PHONE,
            email = "", address = "", gstin = "", planCode = PlanCode.GROWTH, pin = OWNER_PIN,
            seedCatalog = false,
        ),
    ).getOrThrow().also { app.finishWorkspaceSetup() }
}

/** Signs in the only account of [phone] through the repository. */
fun signIn(phone: String = OWNER_PHONE, pin: String = OWNER_PIN): Session = runBlocking {
    app.auth.signIn(app.auth.accountsForPhone(phone).single().userId, pin).getOrThrow()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** The node showing [text], scrolled into a lazy list's view first when the list holds it. */
fun ComposeTestRule.reveal(text: String): SemanticsNodeInteraction {
    if (onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()) {
        onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    }
    return onNodeWithText(text)
}

fun ComposeTestRule.typeInto(label: String, value: String) {
    reveal(label).performTextReplacement(value)
}

fun ComposeTestRule.click(text: String) {
    reveal(text).performClick()
}

/** Types [pin] and presses [button]; returns once the refused PIN has been cleared from the field. */
fun ComposeTestRule.tryPin(pin: String, button: String) {
    typeInto("PIN", pin)
    click(button)
    waitUntil(10_000) {
        onNodeWithText("PIN").fetchSemanticsNode().config[SemanticsProperties.EditableText].text.isEmpty()
    }
}

/** First-run setup's form, filled on the screen. */
fun ComposeTestRule.fillWorkspace(
    ownerName: String, pin: String, business: String = BUSINESS_NAME, code: String = "TST",
    bin: String = "123456789", phone: String = OWNER_PHONE,
) {
    waitForText("Set up Raltalio")
    typeInto("Business name", business)
    typeInto("Workspace code", code)
    typeInto("BIN", bin)
    typeInto("Owner name", ownerName)
    typeInto("Owner mobile", phone)
    typeInto("Trader PIN (6-8 digits)", pin)
}

/** Sign-in through the screen: the number, then the PIN of its only account. */
fun ComposeTestRule.signInThroughScreen(phone: String, pin: String) {
    waitForText("Sign in with your mobile number")
    typeInto("Mobile number", phone)
    click("Continue")
    waitForText("Enter your PIN")
    typeInto("PIN", pin)
    click("Sign in")
}
