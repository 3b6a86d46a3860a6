package com.raltalio.app

import android.content.Context
import android.util.Log
import androidx.room.Room
import com.raltalio.app.core.backup.WorkspaceBackup
import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.Migrations
import com.raltalio.app.core.db.SeedData
import com.raltalio.app.core.repo.AuthRepository
import com.raltalio.app.core.repo.CatalogRepository
import com.raltalio.app.core.repo.CustomerRepository
import com.raltalio.app.core.repo.ReportRepository
import com.raltalio.app.core.repo.ReturnsRepository
import com.raltalio.app.core.repo.SaasRepository
import com.raltalio.app.core.repo.SalesRepository
import com.raltalio.app.core.repo.SalesTeamRepository
import com.raltalio.app.core.repo.UserRepository
import com.raltalio.app.core.session.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Simple manual DI: one Room database and one set of repositories for the whole app.
 */
class AppContainer(context: Context) {

    /**
     * No destructive fallback is set, so an upgrade with no path in Migrations.ALL makes the
     * database fail to open instead of being wiped.
     */
    val database: AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "raltalio.db")
            .addMigrations(*Migrations.ALL)
            .build()

    val backup = WorkspaceBackup(database)

    val sessionStore = SessionStore(context)

    val auth = AuthRepository(database, sessionStore)
    val catalog = CatalogRepository(database)
    val customers = CustomerRepository(database)
    val sales = SalesRepository(database)
    val returns = ReturnsRepository(database)
    val salesTeam = SalesTeamRepository(database)
    val saas = SaasRepository(database)
    val users = UserRepository(database, saas)
    val reports = ReportRepository(database)

    /**
     * SupervisorJob stops one failed child from cancelling the scope, and IO keeps the Room query
     * off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _ready = MutableStateFlow(false)
    /** Becomes true after the initial database check. */
    val ready: StateFlow<Boolean> = _ready

    private val _needsWorkspace = MutableStateFlow(false)
    /** true on first launch: no workspace has been created yet, so the initial setup screen is shown. */
    val needsWorkspace: StateFlow<Boolean> = _needsWorkspace

    init {
        scope.launch {
            try {
                // Training builds fill an empty database with the demo workspaces first.
                if (BuildConfig.TRAINING_MODE) SeedData.seedIfEmpty(database)
                // If no tenant has been created yet, the initial workspace setup is needed.
                _needsWorkspace.value = database.tenantDao().count() == 0
            } catch (t: Throwable) {
                Log.e("Raltalio", "Seeding failed", t)
            } finally {
                // Set in finally so ready always becomes true, even when the count query throws;
                // needsWorkspace then stays false.
                _ready.value = true
            }
        }
    }

    /** Resets the initial workspace setup flag. */
    fun finishWorkspaceSetup() {
        // This only clears the flag and does not check that a tenant now exists.
        _needsWorkspace.value = false
    }

    suspend fun signOut() = auth.signOut()

}
