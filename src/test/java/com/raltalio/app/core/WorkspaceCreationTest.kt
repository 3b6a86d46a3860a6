/*
 * Exercises workspace creation in SaasRepository. The first workspace starts active and writes
 * tenant, plans, default warehouse, subscription and owner, while a second first workspace or
 * invalid input is refused with nothing written. Later workspaces begin a 14-day trial and need an
 * unused code. SeedData fills an empty database once, with each stock row matching its movements.
 */
package com.raltalio.app.core

import com.raltalio.app.core.db.SeedData
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.SubscriptionStatus
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.UserRole
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** First-run workspace creation, later workspaces on trial, and demo seeding. */
@RunWith(RobolectricTestRunner::class)
class WorkspaceCreationTest {

    @Test
    fun firstWorkspaceWritesTenantWarehouseOwnerSubscriptionAndPlans() = test {
        val app = container
        val tenant = app.saas.createFirstWorkspace(firstWorkspaceInput()).getOrThrow()

        assertEquals(TenantStatus.ACTIVE, tenant.status)
        assertNull(tenant.trialEndsAt)
        // Plans are compared as lists, so the table must hold every PlanCode in the enum's order.
        assertEquals(PlanCode.entries.map { it.name }, app.database.planDao().all().map { it.code })
        assertNotNull(app.catalog.defaultWarehouse(tenant.id))
        val subscription = app.saas.observeSubscription(tenant.id).first()!!
        assertEquals(SubscriptionStatus.ACTIVE, subscription.status)
        assertEquals(tenant.planCode, subscription.planCode)
        val account = app.auth.accountsForPhone(OWNER_PHONE).single()
        assertEquals(UserRole.OWNER, account.role)
        // The owner's account signs into the new tenant.
        assertEquals(tenant.id, app.auth.signIn(account.userId, OWNER_PIN).getOrThrow().tenantId)
    }

    @Test
    fun aSecondFirstWorkspaceIsRefused() = test {
        val app = container
        app.saas.createFirstWorkspace(firstWorkspaceInput()).getOrThrow()
        // Another code and phone do not help: the device keeps one first workspace.
        val second = app.saas.createFirstWorkspace(firstWorkspaceInput(code = "OTHER", phone = "01822222222"))
        assertEquals("A workspace already exists on this device", second.exceptionOrNull()?.message)
        assertEquals(1, app.database.tenantDao().count())
    }

    @Test
    fun badInputIsRefusedAndLeavesNothing() = test {
        val app = container
        // Each input breaks one field: a one-letter code, a seven-digit phone, a five-digit PIN, a
        // blank owner name, a short GSTIN.
        val bad = listOf(
            firstWorkspaceInput(code = "A"),
            firstWorkspaceInput(phone = "0181111"),
            firstWorkspaceInput(pin = "12345"),
            firstWorkspaceInput(ownerName = "  "),
            firstWorkspaceInput(gstin = "12AB"),
        )
        for (input in bad) assertTrue(input.toString(), app.saas.createFirstWorkspace(input).isFailure)
        // None of the refusals leaves a tenant or an owner account behind.
        assertEquals(0, app.database.tenantDao().count())
        assertTrue(app.auth.accountsForPhone(OWNER_PHONE).isEmpty())
    }

    @Test
    fun laterWorkspacesStartOnTrialAndNeedAFreeCode() = test {
        val app = container
        app.saas.createFirstWorkspace(firstWorkspaceInput()).getOrThrow()
        val input = firstWorkspaceInput(code = "BETA", phone = "01822222222")
        val beta = app.saas.createTenant(input).getOrThrow()
        assertEquals(TenantStatus.TRIAL, beta.status)
        // 14 days in milliseconds: 14 × 24 × 3_600_000 = 1_209_600_000.
        assertEquals(14L * 24 * 3_600_000, beta.trialEndsAt!! - beta.createdAt)
        assertEquals(SubscriptionStatus.TRIALING, app.saas.observeSubscription(beta.id).first()!!.status)
        // The same code BETA with another phone is refused, and the count stays at two.
        assertTrue(app.saas.createTenant(input.copy(phone = "01833333333")).isFailure)
        assertEquals(2, app.database.tenantDao().count())
    }

    @Test
    fun seedingFillsAFreshDatabaseOnce() = test {
        val app = container
        app.ready.first { it }
        SeedData.seedIfEmpty(app.database)
        // The second call adds nothing, so the count is the seeded workspaces only.
        SeedData.seedIfEmpty(app.database)
        assertEquals(2, app.database.tenantDao().count())
        val platform = app.auth.accountsForPhone(SeedData.PLATFORM_PHONE).single()
        assertTrue(platform.isPlatform)
        assertTrue(app.auth.signIn(platform.userId, SeedData.DEMO_PIN).getOrThrow().isPlatformAdmin)
        // Once seeded, the device already holds workspaces, so first-run creation is refused.
        assertTrue(app.saas.createFirstWorkspace(firstWorkspaceInput()).isFailure)
        // Each seeded stock row holds what its movements add up to, sales included.
        val db = app.database
        for (product in db.productDao().activeList("tnt_sunrise")) {
            // Movements are read with a limit of 10_000 and summed per warehouse; each sum must
            // equal that warehouse's stock row.
            db.movementDao().observeForProduct(product.id, 10_000).first().groupBy { it.warehouseId }.forEach { (warehouseId, moves) ->
                assertEquals(product.name, moves.sumOf { it.qtyDelta }, db.stockDao().get(product.id, warehouseId)!!.qty)
            }
        }
    }
}
