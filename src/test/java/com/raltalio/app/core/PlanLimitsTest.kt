/*
 * Plan caps and plan change: the product cap read from the tenant's plan row, Growth's three
 * warehouses, and SaasRepository.changePlan. changePlan refuses a sales actor and, for an admin,
 * ends a trial and moves tenant and subscription to the new plan; the shop's own move to Starter
 * then blocks a second warehouse.
 */
package com.raltalio.app.core

import com.raltalio.app.core.model.Actor
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.SubscriptionStatus
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.repo.ProductInput
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plan caps on products and warehouses (CatalogRepository) and plan change (SaasRepository.changePlan). */
@RunWith(RobolectricTestRunner::class)
class PlanLimitsTest {

    private fun product(sku: String) =
        ProductInput(sku, "Oil $sku", "", "", "pc", "", 20_000, 18_000, 5, "", 0, true)

    @Test
    fun productCapRefusesTheProductOverThePlan() = test {
        val shop = openShop()
        val planDao = shop.app.database.planDao()
        // The cap is lowered to two by storing the plan again; openShop's rice is product one, so
        // OIL-1 fits and OIL-2 is refused.
        planDao.insertAll(listOf(planDao.byCode(shop.tenant.planCode)!!.copy(maxProducts = 2)))

        shop.app.catalog.saveProduct(shop.tenant.id, null, product("OIL-1"), shop.owner.id).getOrThrow()
        val refused = shop.app.catalog.saveProduct(shop.tenant.id, null, product("OIL-2"), shop.owner.id)
        assertTrue(refused.exceptionOrNull()?.message.orEmpty().contains("allows 2 products"))
        // The refusal adds nothing: two products remain.
        assertEquals(2, shop.app.catalog.observeProducts(shop.tenant.id).first().size)
    }

    @Test
    fun warehouseCapRefusesTheWarehouseOverThePlan() = test {
        val shop = openShop()
        // Growth allows three warehouses; the main one is the first.
        shop.app.catalog.addWarehouse(shop.tenant.id, "Van 1", "", shop.owner.id).getOrThrow()
        shop.app.catalog.addWarehouse(shop.tenant.id, "Van 2", "", shop.owner.id).getOrThrow()
        // The main warehouse and two vans make three, so a third van is refused.
        assertTrue(shop.app.catalog.addWarehouse(shop.tenant.id, "Van 3", "", shop.owner.id).isFailure)
        assertEquals(3, shop.app.catalog.warehouses(shop.tenant.id).size)
    }

    @Test
    fun changePlanNeedsAnAdminClearsTheTrialAndMovesTheCaps() = test {
        val shop = openShop()
        // A second workspace made with createTenant starts on trial.
        val trial = shop.app.saas.createTenant(
            firstWorkspaceInput(code = "BETA", phone = "01822222222").copy(planCode = PlanCode.GROWTH),
        ).getOrThrow()
        val saas = shop.app.saas
        // Both actors are built in memory with no user row; the sales one is refused and the trial
        // stays as it was, while the platform admin with no tenant succeeds.
        val sales = Actor("usr_x", "Rep", UserRole.SALES, trial.id)
        assertTrue(saas.changePlan(trial.id, PlanCode.STARTER, sales).isFailure)
        assertEquals(TenantStatus.TRIAL, saas.tenant(trial.id)!!.status)

        saas.changePlan(trial.id, PlanCode.STARTER, Actor("usr_p", "Ops", UserRole.PLATFORM_ADMIN, null)).getOrThrow()
        val changed = saas.tenant(trial.id)!!
        assertEquals(TenantStatus.ACTIVE, changed.status)
        // The change ends the trial: status active, no trial end, and tenant and subscription both
        // on Starter.
        assertNull(changed.trialEndsAt)
        assertEquals(PlanCode.STARTER.name, changed.planCode)
        val subscription = saas.observeSubscription(trial.id).first()!!
        assertEquals(SubscriptionStatus.ACTIVE, subscription.status)
        assertEquals(PlanCode.STARTER.name, subscription.planCode)

        // The owner's own workspace moved to Starter (one warehouse) refuses a second warehouse.
        saas.changePlan(shop.tenant.id, PlanCode.STARTER, shop.owner).getOrThrow()
        assertTrue(shop.app.catalog.addWarehouse(shop.tenant.id, "Van 1", "", shop.owner.id).isFailure)
    }
}
