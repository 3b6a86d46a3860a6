/*
 * Tests encrypted workspace backup and restore through the UI, with Robolectric shadows standing
 * in for the system document picker. answerPicker waits for the activity's next start-for-result
 * request and answers it with a file URI. One test writes a backup from Settings and checks the
 * file's header. The other builds a backup from a separate Room database, then restores it from
 * the first-run screen. A wrong password must leave zero tenants; the right one leaves one, and
 * its owner can sign in.
 */
package com.raltalio.app.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.raltalio.app.BUSINESS_NAME
import com.raltalio.app.FreshSession
import com.raltalio.app.MainActivity
import com.raltalio.app.OWNER_PHONE
import com.raltalio.app.OWNER_PIN
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.createWorkspace
import com.raltalio.app.signIn
import com.raltalio.app.signInThroughScreen
import com.raltalio.app.typeInto
import com.raltalio.app.waitForText
import com.raltalio.app.core.backup.WorkspaceBackup
import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.repo.NewTenantInput
import com.raltalio.app.core.repo.SaasRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J47 back up the workspace from Settings; J3 restore it on first run, then sign in. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @get:Rule(order = 0) val fresh = FreshSession()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This 21-character password clears the 12-character minimum. Export and restore share it.
     */
    private val password = "correct horse battery"
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /** Answers the document picker the app has just opened with [file]. */
    private fun answerPicker(file: File) {
        // The shadow records the intents the activity starts, so the test can see the picker
        // request.
        val activity = shadowOf(compose.activity)
        // The picker opens asynchronously after the click, so this polls up to 10 s for the
        // request.
        compose.waitUntil(10_000) { activity.peekNextStartedActivityForResult() != null }
        // Reading nextStartedActivityForResult takes the request off the queue, so a second call
        // answers the next picker.
        val request = activity.nextStartedActivityForResult.intent
        // The result is delivered on the UI thread as RESULT_OK, with the file's URI as the intent
        // data.
        compose.runOnUiThread { activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
    }

    /** The dialog's confirm button, which carries the dialog's title as its label. */
    private fun confirm(title: String) = compose.onAllNodes(hasText(title) and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }

    @Test
    fun ownerSavesAnEncryptedBackup() {
        createWorkspace()
        signIn()
        compose.waitForText("TODAY'S SALES")
        compose.click("More")
        compose.click("Appearance")
        compose.click("Back up workspace")
        val file = File(context.filesDir, "backup.raltalio")
        // Robolectric cannot open a file URI for writing (java.io is closed to it); the stream is handed over.
        shadowOf(context.contentResolver).registerOutputStreamSupplier(Uri.fromFile(file)) { file.outputStream() }
        answerPicker(file)
        // "too short" is 9 characters, under the 12-character minimum.
        compose.typeInto("Backup password", "too short")
        compose.typeInto("Confirm password", "too short")
        compose.waitForText("At least 12 characters")
        // With a short password the confirm button stays disabled.
        confirm("Save backup").assertIsNotEnabled()
        compose.typeInto("Backup password", password)
        compose.typeInto("Confirm password", password)
        confirm("Save backup").performClick()
        compose.waitForText("Backup saved", substring = true)
        // The file must begin with the 17-character header "RALTALIO-BACKUP-1".
        assertTrue(file.readBytes().decodeToString(0, 17) == "RALTALIO-BACKUP-1")
    }

    @Test
    fun restoresOnFirstRunThenTheOwnerSignsIn() {
        // The backup comes from another device: a second database with its own workspace.
        val file = File(context.filesDir, "backup.raltalio")
        runBlocking {
            // A separately named database keeps this workspace out of the app's own database until
            // it is restored.
            val other = Room.databaseBuilder(context, AppDatabase::class.java, "other.db").build()
            SaasRepository(other).createFirstWorkspace(
                NewTenantInput(
                    name = BUSINESS_NAME, code = "TST", ownerName = "Test Owner", phone = OWNER_PHONE, email = "",
                    address = "", gstin = "", planCode = PlanCode.GROWTH, pin = OWNER_PIN, seedCatalog = false,
                ),
            ).getOrThrow()
            // single() also asserts that exactly one active user has the owner's phone.
            val owner = other.userDao().activeByPhone(OWNER_PHONE).single()
            // use closes the output stream once export returns.
            file.outputStream().use { WorkspaceBackup(other).export(owner.id, password, it) }
            other.close()
        }
        // With no workspace in the app's database, the first-run setup screen shows.
        compose.waitForText("Set up Raltalio")
        compose.click("Restore backup")
        answerPicker(file)
        compose.typeInto("Backup password", "wrong password!")
        confirm("Restore backup").performClick()
        // The error dialog's OK shows that the restore failed. The zero tenant count then proves
        // it wrote nothing.
        compose.waitForText("OK")
        assertEquals(0, runBlocking { app.database.tenantDao().count() })
        compose.click("OK")

        compose.click("Restore backup")
        answerPicker(file)
        compose.typeInto("Backup password", password)
        confirm("Restore backup").performClick()
        compose.waitForText("Workspace restored", substring = true)
        compose.click("OK")
        // The owner's phone and PIN come from the backup, since no workspace was created in this
        // database.
        compose.signInThroughScreen(OWNER_PHONE, OWNER_PIN)
        compose.waitForText("TODAY'S SALES")
        // Exactly one tenant exists after the restore.
        assertEquals(1, runBlocking { app.database.tenantDao().count() })
    }
}
