/*
 * Checks WorkspaceBackup end to end: a shop with an order, a return and a sales plan is dumped row
 * by row and exported under a password. Its database is then deleted and a new AppContainer
 * restores the file; the dumps must match and the owner's PIN must sign in again. A wrong
 * password, and a restore onto a device that already holds a workspace, must both fail.
 */
package com.raltalio.app.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.model.ReturnReason
import com.raltalio.app.core.model.ReturnSettlement
import com.raltalio.app.core.repo.ReturnLineInput
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** WorkspaceBackup: export, then restore on an empty install gives back every table's rows. */
@RunWith(RobolectricTestRunner::class)
class BackupRoundTripTest {

    /** Every row of every app table, as text, table by table. */
    private fun dump(db: AppDatabase): Map<String, List<String>> {
        val sql = db.openHelper.readableDatabase
        // Leaves out the platform's locale table, Room's schema-hash table and SQLite's
        // autoincrement counters, which hold no app data.
        val tables = sql.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN " +
            "('android_metadata', 'room_master_table', 'sqlite_sequence')").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        return tables.associateWith { table ->
            sql.query("SELECT * FROM `$table`").use { c ->
                generateSequence {
                    // Rows become text such as name=value|name=value and are sorted, so the
                    // comparison ignores the order SQLite returns them in.
                    if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { "${c.getColumnName(it)}=${c.getString(it)}" } else null
                }.toList().sorted()
            }
        }
    }

    @Test
    fun exportThenRestoreOnAnEmptyInstallGivesBackEveryRow() = test {
        val shop = openShop()
        val order = shop.order(qty = 4, receivedPaise = 10_000).getOrThrow()
        shop.app.returns.recordReturn(
            shop.tenant.id, order.id, listOf(ReturnLineInput(shop.app.sales.items(order.id).single().id, 1)),
            ReturnReason.DAMAGED, ReturnSettlement.ACCOUNT_CREDIT, "", shop.owner,
        ).getOrThrow()
        shop.app.salesTeam.savePlan(shop.tenant.id, shop.owner.id, 100_000, 100, listOf("Mirpur"), true, shop.owner).getOrThrow()
        val before = dump(shop.app.database)
        // Every table must hold a row before export so that the round trip checks each one; the
        // message names any empty table.
        assertTrue(before.filterValues { it.isEmpty() }.keys.toString(), before.values.all { it.isNotEmpty() })

        val password = "correct horse battery"
        assertTrue(runCatching { shop.app.backup.export(shop.owner.id, "short", ByteArrayOutputStream()) }.isFailure)
        val file = ByteArrayOutputStream().also { shop.app.backup.export(shop.owner.id, password, it) }.toByteArray()

        // A fresh install: the database is gone and the app builds its container again.
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The open database is closed before its file is deleted, and the new container then
        // starts on an empty database, as a reinstall would.
        shop.app.database.close()
        context.deleteDatabase("raltalio.db")
        val fresh = AppContainer(context)
        fresh.ready.first { it }
        assertTrue(fresh.needsWorkspace.value)

        // A refused restore must write nothing: no tenant row appears.
        assertTrue(runCatching { fresh.backup.restore("wrong password!!", ByteArrayInputStream(file)) }.isFailure)
        assertEquals(0, fresh.database.tenantDao().count())

        fresh.backup.restore(password, ByteArrayInputStream(file))
        val after = dump(fresh.database)
        for ((table, rows) in before) assertEquals(table, rows, after[table])
        assertTrue(fresh.auth.signIn(shop.owner.id, OWNER_PIN).isSuccess)
        // A device that holds a workspace refuses a restore.
        assertTrue(runCatching { fresh.backup.restore(password, ByteArrayInputStream(file)) }.isFailure)
        // test() closes only the application container's database, so this second container's
        // database is closed here.
        fresh.database.close()
    }
}
