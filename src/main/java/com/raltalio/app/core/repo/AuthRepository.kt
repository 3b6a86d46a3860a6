/*
 * Signs users in with a PIN and publishes the signed-in session as a flow. SessionStore holds the
 * stored ids, and together with a refresh counter they drive loadSession, which builds a Session
 * from the user row and, for users other than platform admins, the matching tenant row. signIn,
 * unlock and changePin all go through verifyPin, which keeps the failed-attempt count and lockout
 * end time on the user row. signIn then stores the ids and phone, and that makes observeSession
 * emit the new session.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.User
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.session.SessionStore
import com.raltalio.app.core.util.PinCodec
import com.raltalio.app.core.util.Validators
import com.raltalio.app.core.util.now

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest

class AuthRepository(
    private val db: AppDatabase,
    private val sessionStore: SessionStore,
) {
    companion object {
        /**
         * The fifth wrong PIN in a row sets a lockout.
         */
        private const val MAX_PIN_ATTEMPTS = 5
        private const val LOCKOUT_MINUTES = 15L
        /**
         * 15 * 60 * 1000 = 900,000 ms, compared against now() values.
         */
        private const val LOCKOUT_MILLIS = LOCKOUT_MINUTES * 60L * 1000L
    }

    val lastPhone: Flow<String?> = sessionStore.lastPhone
    val locked: Flow<Boolean> = sessionStore.locked
    val idleTimeoutMinutes: Flow<Int> = sessionStore.idleTimeoutMinutes

    /** Bumped by [refreshSession] so the session is loaded again with the same stored ids. */
    private val refreshes = MutableStateFlow(0)

    /**
     * combine emits again when the stored ids change or when refreshes is bumped, so the same ids
     * can be loaded again. transformLatest cancels a load that is still running once a newer
     * emission arrives.
     */
    fun observeSession(): Flow<Session?> = combine(sessionStore.ids, refreshes) { ids, _ -> ids }.transformLatest { (userId, _) ->
        emitAll(
            if (userId.isNullOrBlank()) {
                // A null or blank user id means signed out, so null is emitted without a database
                // read.
                flowOf(null)
            } else {
                flow { emit(loadSession(userId)) }
            },
        )
    }

    /**
     * Loading comes first, so collectors can tell a lookup still in progress from a confirmed
     * sign-out.
     */
    fun observeSessionState(): Flow<SessionState> = observeSession()
        .map { session -> if (session == null) SessionState.SignedOut else SessionState.Active(session) }
        .onStart { emit(SessionState.Loading) }

    /**
     * Returns null for a missing or inactive user, and for a non-admin whose tenant id is null or
     * whose tenant row is gone. observeSession treats each of these as signed out.
     */
    internal suspend fun loadSession(userId: String): Session? {
        val user = db.userDao().byId(userId) ?: return null
        if (!user.active) return null
        // Platform admins have no tenant, so they get fixed platform labels and a null plan,
        // status and trial end.
        if (user.role == UserRole.PLATFORM_ADMIN) {
            return Session(
                userId = user.id,
                tenantId = null,
                userName = user.name,
                phone = user.phone,
                role = user.role,
                tenantName = "Raltalio Platform",
                tenantCode = "PLATFORM",
                planCode = null,
                tenantStatus = null,
                trialEndsAt = null,
            )
        }
        val tenant = user.tenantId?.let { db.tenantDao().byId(it) } ?: return null
        // An unrecognised planCode string gives a null plan instead of failing the whole load.
        return Session(
            userId = user.id,
            tenantId = tenant.id,
            userName = user.name,
            phone = user.phone,
            role = user.role,
            tenantName = tenant.name,
            tenantCode = tenant.code,
            planCode = runCatching { PlanCode.valueOf(tenant.planCode) }.getOrNull(),
            tenantStatus = tenant.status,
            trialEndsAt = tenant.trialEndsAt,
        )
    }

    suspend fun accountsForPhone(phone: String): List<AccountSummary> {
        val normalizedPhone = Validators.normalizedPhone(phone)
        // Any number that is not 11 characters after normalising returns an empty list without
        // querying.
        if (normalizedPhone.length != 11) return emptyList()
        return db.userDao().activeByPhone(normalizedPhone).mapNotNull { user ->
            if (user.role == UserRole.PLATFORM_ADMIN) {
                AccountSummary(
                    userId = user.id,
                    name = user.name,
                    phone = user.phone,
                    role = user.role,
                    tenantId = null,
                    tenantName = "Raltalio Platform",
                    tenantCode = "PLATFORM",
                    tenantStatus = null,
                    isPlatform = true,
                )
            } else {
                // A non-admin whose tenant cannot be found is left out of the list instead of
                // failing the call.
                val tenant = user.tenantId?.let { db.tenantDao().byId(it) } ?: return@mapNotNull null
                AccountSummary(
                    userId = user.id,
                    name = user.name,
                    phone = user.phone,
                    role = user.role,
                    tenantId = tenant.id,
                    tenantName = tenant.name,
                    tenantCode = tenant.code,
                    tenantStatus = tenant.status,
                    isPlatform = false,
                )
            }
        }
    }

    /**
     * Every thrown error, including the check and error messages, comes back as a failed Result.
     * The PIN is checked before the tenant, so a correct PIN clears the attempt counter even when
     * the workspace then turns out to be suspended.
     */
    suspend fun signIn(userId: String, pin: String): Result<Session> = runCatching {
        val user = db.userDao().byId(userId) ?: error("Account not found")
        check(user.active) { "This account has been deactivated" }
        val verifiedUser = verifyPin(user, pin)

        val tenant = user.tenantId?.let { db.tenantDao().byId(it) }
        if (user.tenantId != null) {
            check(tenant != null) { "Workspace not found" }
            check(tenant.status != TenantStatus.SUSPENDED) {
                "${tenant.name} is suspended. Contact Raltalio support."
            }
        }

        // Writes verifiedUser, not user, so the counters that verifyPin just cleared are not
        // overwritten by the stale values.
        db.userDao().update(verifiedUser.copy(lastLoginAt = now()))
        // Storing the ids makes observeSession reload for this user.
        sessionStore.save(user.id, user.tenantId)
        sessionStore.rememberPhone(user.phone)
        loadSession(user.id) ?: error("Could not start session")
    }

    /** Reloads the signed-in session, e.g. to see a workspace's status change. */
    fun refreshSession() {
        // The stored ids do not change, so this bump is the only thing that makes combine emit
        // again.
        refreshes.value += 1
    }

    suspend fun lock() = sessionStore.lock()

    suspend fun setIdleTimeoutMinutes(minutes: Int) = sessionStore.setIdleTimeoutMinutes(minutes)

    suspend fun unlock(pin: String): Result<Unit> = runCatching {
        // The user id comes from the stored ids, so unlock only works while a session is stored.
        val userId = sessionStore.ids.first()?.first ?: error("No user is signed in")
        val resolvedUser = db.userDao().byId(userId) ?: error("Account not found")
        verifyPin(resolvedUser, pin)
        sessionStore.unlock()
    }

    private suspend fun verifyPin(user: User, pin: String, wrongPinMessage: String = "Incorrect PIN"): User {
        val attemptTime = now()
        val activeLockout = user.lockedUntil?.takeIf { it > attemptTime }
        if (activeLockout != null) {
            // Integer division rounds down, with a floor of 1. For example, 150,000 ms left gives
            // 2 minutes and 30,000 ms gives 1 minute.
            val remainingMinutes = ((activeLockout - attemptTime) / 60_000L).coerceAtLeast(1L)
            error("Too many wrong PINs. Try again in $remainingMinutes minute${if (remainingMinutes == 1L) "" else "s"}.")
        }

        if (!PinCodec.verify(pin, user.pinSalt, user.pinHash)) {
            // Count the failure and lock the account once the limit is reached.
            val newAttemptCount = user.failedPinAttempts + 1
            // For example, a stored count of 4 becomes 5 and locks until attemptTime + 900,000.
            // The count is not reset when a lockout expires, so the next wrong PIN (count 6) locks
            // the account again at once.
            val lockedUntil = if (newAttemptCount >= MAX_PIN_ATTEMPTS) attemptTime + LOCKOUT_MILLIS else null
            db.userDao().update(user.copy(failedPinAttempts = newAttemptCount, lockedUntil = lockedUntil))
            if (lockedUntil != null) error("Too many wrong PINs. This account is locked for ${LOCKOUT_MINUTES} minutes.")
            error(wrongPinMessage)
        }

        // A correct PIN resets both fields and writes them on every success.
        val clearedUser = user.copy(failedPinAttempts = 0, lockedUntil = null)
        db.userDao().update(clearedUser)
        return clearedUser
    }

    suspend fun signOut() {
        sessionStore.clear()
    }

    suspend fun changePin(userId: String, currentPin: String, newPin: String): Result<Unit> = runCatching {
        // The new PIN is checked before the lookup, so an invalid new PIN never uses up an
        // attempt.
        require(PinCodec.isValidPin(newPin)) { "PIN must be 6\u20138 digits" }
        val u = db.userDao().byId(userId) ?: error("Account not found")
        // Through verifyPin, so a wrong current PIN counts toward the lockout and a lockout holds.
        val verified = verifyPin(u, currentPin, "Current PIN is incorrect")
        // Each change gets a fresh salt, and the hash is computed with that salt.
        val newSalt = PinCodec.newSalt()
        db.userDao().update(verified.copy(pinHash = PinCodec.hash(newPin, newSalt), pinSalt = newSalt))
    }
}
