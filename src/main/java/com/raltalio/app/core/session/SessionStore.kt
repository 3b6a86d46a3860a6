package com.raltalio.app.core.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate keeps one DataStore per file. Two instances for "raltalio_session" in one
 * process fail.
 */
private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "raltalio_session")

/**
 * Holds the logged-in user/tenant identity, the last used phone number and the app-lock state
 * in a DataStore.
 *
 * Lock state is `locked` plus `lastActivityAt` (epoch ms of the last recorded activity), together
 * with the configurable [idleTimeoutMinutes].
 */
class SessionStore(context: Context) {
    private val dataStore: DataStore<Preferences> = context.applicationContext.sessionDataStore

    /**
     * These names are the persisted keys; renaming one loses its stored value.
     */
    private val userIdKey = stringPreferencesKey("user_id")
    private val tenantIdKey = stringPreferencesKey("tenant_id")
    private val lastPhoneKey = stringPreferencesKey("last_phone")
    private val lockedKey = booleanPreferencesKey("locked")
    private val lastActivityKey = longPreferencesKey("last_activity")
    private val idleTimeoutKey = intPreferencesKey("idle_timeout_minutes")

    /** `(userId, tenantId)`; each null when not stored. */
    val ids: Flow<Pair<String?, String?>> = dataStore.data.map { prefs ->
        prefs[userIdKey] to prefs[tenantIdKey]
    }

    val lastPhone: Flow<String> = dataStore.data.map { it[lastPhoneKey] ?: "" }

    val locked: Flow<Boolean> = dataStore.data.map { it[lockedKey] ?: false }

    /**
     * 0 when never written or after clear(), which is the epoch start.
     */
    val lastActivityAt: Flow<Long> = dataStore.data.map { it[lastActivityKey] ?: 0L }

    /** Idle timeout in minutes; [DEFAULT_IDLE_TIMEOUT_MINUTES] when not set. */
    val idleTimeoutMinutes: Flow<Int> = dataStore.data.map { it[idleTimeoutKey] ?: DEFAULT_IDLE_TIMEOUT_MINUTES }

    suspend fun save(userId: String, tenantId: String?) {
        dataStore.edit { prefs ->
            prefs[userIdKey] = userId
            // A null tenant removes the stored key, so `ids` reports null instead of an earlier
            // tenant.
            if (tenantId != null) prefs[tenantIdKey] = tenantId else prefs.remove(tenantIdKey)
        }
    }

    suspend fun rememberPhone(phone: String) {
        dataStore.edit { it[lastPhoneKey] = phone }
    }

    /**
     * Removes identity and lock state only; the remembered phone and the idle timeout survive a
     * logout.
     */
    suspend fun clear() {
        dataStore.edit { prefs ->
            prefs.remove(userIdKey)
            prefs.remove(tenantIdKey)
            prefs.remove(lockedKey)
            prefs.remove(lastActivityKey)
        }
    }

    /**
     * Both lock and unlock stamp the current time, restarting the idle measurement from the
     * change.
     */
    suspend fun lock() {
        dataStore.edit { prefs ->
            prefs[lockedKey] = true
            prefs[lastActivityKey] = System.currentTimeMillis()
        }
    }

    suspend fun unlock() {
        dataStore.edit { prefs ->
            prefs[lockedKey] = false
            prefs[lastActivityKey] = System.currentTimeMillis()
        }
    }

    /** Stores `at` as the time of the last activity. */
    suspend fun noteActivity(at: Long) {
        // Overwrites without comparing, so an older `at` moves the recorded activity back.
        dataStore.edit { it[lastActivityKey] = at }
    }

    /**
     * Stored as given, with no range check; zero or negative values are kept.
     */
    suspend fun setIdleTimeoutMinutes(minutes: Int) {
        dataStore.edit { it[idleTimeoutKey] = minutes }
    }

    companion object {
        const val DEFAULT_IDLE_TIMEOUT_MINUTES = 15
    }
}
