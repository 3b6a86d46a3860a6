/*
 * Creates a workspace by inserting a tenant, its default warehouse, an owner user and a
 * subscription, then optionally a starter catalog, all through the repository's database DAOs. The
 * tenant id is generated once and stamped on each child row. The firstWorkspace flag picks between
 * an active, unbilled setup on an empty device and a fourteen-day trial priced from the chosen
 * plan.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.db.Subscription
import com.raltalio.app.core.db.SeedData
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.core.db.User
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.SubscriptionStatus
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.util.PinCodec
import com.raltalio.app.core.util.Validators
import com.raltalio.app.core.util.newId
import com.raltalio.app.core.util.now

/** Creates a workspace: tenant row, main warehouse, owner user, subscription and, if asked, a starter catalog. */
internal class TenantCreation(
    private val firstWorkspace: Boolean,
    private val repository: SaasRepository,
    private val code: String,
    private val name: String,
    private val input: NewTenantInput,
) {
    suspend operator fun invoke(): Tenant {
        if (firstWorkspace) {
            check(repository.db.tenantDao().count() == 0) { "A workspace already exists on this device" }
            // Plans are seeded here so the plan lookup further down can find the chosen plan on a
            // fresh device.
            SeedData.seedPlans(repository.db)
        }
        // Both checks run before any insert, so a clash throws IllegalStateException with nothing
        // written.
        check(repository.db.tenantDao().byCode(code) == null) { "Workspace code $code is already taken" }

        val tenantId = newId("tnt")
        // One timestamp feeds createdAt, startedAt and the trial end; 14L*24*60*60*1000 is
        // 1,209,600,000 ms, computed in Long.
        val ts = now()
        val tenant = Tenant(
            id = tenantId,
            name = name,
            code = code,
            ownerName = Validators.cleanName(input.ownerName),
            phone = Validators.normalizedPhone(input.phone),
            email = input.email.trim(),
            address = input.address.trim(),
            gstin = input.gstin.trim().uppercase(),
            planCode = input.planCode.name,
            // The first workspace starts active with no trial end.
            status = if (firstWorkspace) TenantStatus.ACTIVE else TenantStatus.TRIAL,
            createdAt = ts,
            trialEndsAt = if (firstWorkspace) null else ts + (14L * 24 * 60 * 60 * 1000),
        )
        // The tenant row goes in first so later rows reference an existing tenantId.
        repository.db.tenantDao().insert(tenant)

        // HQ warehouse
        val warehouse = Warehouse(
            id = newId("wh"), tenantId = tenantId, name = "Main Godown",
            code = "MAIN", address = input.address.trim(), isDefault = true, active = true,
        )
        repository.db.warehouseDao().insert(warehouse)

        // Owner account: PIN stored derived, never raw.
        val salt = PinCodec.newSalt()
        repository.db.userDao().insert(
            User(
                id = newId("usr"), tenantId = tenantId, name = Validators.cleanName(input.ownerName),
                phone = Validators.normalizedPhone(input.phone), email = input.email.trim(),
                role = UserRole.OWNER, pinHash = PinCodec.hash(input.pin, salt),
                pinSalt = salt, active = true, createdAt = ts,
                null,
            ),
        )

        // A missing plan leaves plan null, so a trial then gets a price of zero.
        val plan = repository.db.planDao().byCode(input.planCode.name)
        // Long.MAX_VALUE marks a subscription that never renews; a trial renews exactly when the
        // tenant's trial ends.
        repository.db.subscriptionDao().insert(
            Subscription(
                id = newId("sub"), tenantId = tenantId, planCode = input.planCode.name,
                status = if (firstWorkspace) SubscriptionStatus.ACTIVE else SubscriptionStatus.TRIALING,
                startedAt = ts,
                renewsAt = if (firstWorkspace) Long.MAX_VALUE else ts + (14L * 24 * 60 * 60 * 1000),
                seats = 1,
                // The first workspace is not billed; otherwise the plan's monthly price applies.
                pricePaise = if (firstWorkspace) 0L else plan?.priceMonthlyPaise ?: 0L,
            ),
        )

        if (input.seedCatalog) repository.seedStarterCatalog(tenantId, warehouse, ts)
        return tenant
    }
}
