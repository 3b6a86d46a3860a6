/*
 * Manages a tenant's team members through the user DAO. Each write runs inside runCatching, so a
 * failed require or check comes back as a Result failure carrying its message. Adding a member
 * validates the input, enforces the plan's seat limit from the SaaS entitlements, rejects a phone
 * already used in the tenant, and then stores a salted PIN hash. Updating or deactivating an owner
 * first counts the tenant's active owners, so the last one can't be demoted or disabled.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.User
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.util.PinCodec
import com.raltalio.app.core.util.Validators
import com.raltalio.app.core.util.newId
import com.raltalio.app.core.util.now
import kotlinx.coroutines.flow.Flow

/** Team-member management for a tenant. */
class UserRepository(
    private val db: AppDatabase,
    private val saas: SaasRepository,
) {
    fun observeTeam(tenantId: String): Flow<List<User>> = db.userDao().observeForTenant(tenantId)

    /** Adds a team member. Enforces the plan's user limit via [saas]. */
    suspend fun addUser(tenantId: String, input: NewUserInput): Result<User> = runCatching {
        val name = Validators.cleanName(input.name)
        require(name.isNotBlank()) { "Name is required" }
        require(Validators.isValidPhone(input.phone)) { "Enter a valid 11-digit mobile number" }
        require(PinCodec.isValidPin(input.pin)) { "PIN must be 6–8 digits" }
        // PLATFORM_ADMIN can't be assigned here, but any other role is accepted.
        require(input.role != UserRole.PLATFORM_ADMIN) { "Invalid role" }

        val ent = saas.entitlements(tenantId)
        // With maxUsers 5, a usedUsers of 4 passes and a usedUsers of 5 fails with the upgrade
        // message.
        check(ent.usedUsers < ent.maxUsers) {
            "${ent.planName} plan includes ${ent.maxUsers} users. Upgrade to add more."
        }
        val phone = Validators.normalizedPhone(input.phone)
        // The lookup uses the normalized phone, so the same number typed in another format still
        // counts as taken.
        check(db.userDao().byPhoneInTenant(tenantId, phone) == null) {
            "A team member with this phone already exists"
        }

        // Each user gets a fresh salt, which is stored beside the hash made from it.
        val salt = PinCodec.newSalt()
        val user = User(
            id = newId("usr"),
            tenantId = tenantId,
            name = name,
            phone = phone,
            email = input.email.trim(),
            role = input.role,
            pinHash = PinCodec.hash(input.pin, salt),
            pinSalt = salt,
            active = true,
            createdAt = now(),
            lastLoginAt = null,
        )
        db.userDao().insert(user)
        user
    }

    suspend fun updateUser(user: User, name: String, phone: String, email: String, role: UserRole): Result<Unit> = runCatching {
        val n = Validators.cleanName(name)
        require(n.isNotBlank()) { "Name is required" }
        require(Validators.isValidPhone(phone)) { "Enter a valid 11-digit mobile number" }
        require(role != UserRole.PLATFORM_ADMIN) { "Invalid role" }

        val normalizedPhone = Validators.normalizedPhone(phone)
        // With no tenantId the duplicate lookup is skipped. A match on this user's own id means
        // the phone is unchanged, not a clash.
        val duplicate = user.tenantId?.let { tenantId -> db.userDao().byPhoneInTenant(tenantId, normalizedPhone) }
        check(duplicate == null || duplicate.id == user.id) { "Another team member uses this phone" }
        // The count includes this owner if they are active, so with two owners the demotion passes
        // and with one it fails.
        if (user.role == UserRole.OWNER && role != UserRole.OWNER && user.tenantId != null) {
            val owners = db.userDao().activeForTenant(user.tenantId).count { it.role == UserRole.OWNER }
            check(owners > 1) { "A workspace needs at least one owner" }
        }
        db.userDao().update(user.copy(name = n, phone = normalizedPhone, email = email.trim(), role = role))
    }

    suspend fun setActive(user: User, active: Boolean): Result<Unit> = runCatching {
        // Only deactivating an owner is guarded; reactivating someone never checks the owner
        // count.
        if (!active && user.role == UserRole.OWNER && user.tenantId != null) {
            check(db.userDao().activeForTenant(user.tenantId).count { it.role == UserRole.OWNER } > 1) {
                "You can't deactivate the only owner"
            }
        }
        db.userDao().update(user.copy(active = active))
    }

    suspend fun resetPin(user: User, newPin: String): Result<Unit> = runCatching {
        require(PinCodec.isValidPin(newPin)) { "PIN must be 6–8 digits" }
        // The hash and salt are replaced together, so the stored pair always comes from the same
        // salt.
        val salt = PinCodec.newSalt()
        db.userDao().update(user.copy(pinHash = PinCodec.hash(newPin, salt), pinSalt = salt))
    }
}
