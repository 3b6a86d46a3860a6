package com.raltalio.app.core

import androidx.test.core.app.ApplicationProvider
import com.raltalio.app.AppContainer
import com.raltalio.app.RaltalioApp
import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.db.Product
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.Actor
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.asActor
import com.raltalio.app.core.repo.CartLineInput
import com.raltalio.app.core.repo.CreateOrderInput
import com.raltalio.app.core.repo.CustomerInput
import com.raltalio.app.core.repo.NewTenantInput
import com.raltalio.app.core.repo.ProductInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

// Shared by the data-layer tests. Robolectric gives each test a new application, so each test
// starts on an empty Room database reached through the app's own container.

const val OWNER_PHONE = "01811111111"
const val OWNER_PIN = "246802"

/** The container the app builds for this test's application. */
val container: AppContainer get() = ApplicationProvider.getApplicationContext<RaltalioApp>().container

/** Runs a test body (JUnit needs the test method to return Unit), then closes the app's database. */
fun test(block: suspend CoroutineScope.() -> Unit) = try {
    runBlocking(block = block)
} finally {
    container.database.close()
}

fun firstWorkspaceInput(
    code: String = "ACME",
    phone: String = OWNER_PHONE,
    pin: String = OWNER_PIN,
    ownerName: String = "Asha Rahman",
    gstin: String = "",
) = NewTenantInput(
    name = "Acme Distribution", code = code, ownerName = ownerName, phone = phone, email = "",
    address = "Dhaka", gstin = gstin, planCode = PlanCode.GROWTH, pin = pin, seedCatalog = false,
)

/**
 * A first workspace with its owner signed in, one product (৳100, no VAT) with [stock] units in the
 * main warehouse, and one customer with [creditLimitPaise].
 */
suspend fun openShop(stock: Int = 10, creditLimitPaise: Long = 10_000_000): Shop {
    val app = container
    app.ready.first { it }
    val tenant = app.saas.createFirstWorkspace(firstWorkspaceInput()).getOrThrow()
    val owner = app.auth.signIn(app.auth.accountsForPhone(OWNER_PHONE).single().userId, OWNER_PIN)
        .getOrThrow().asActor()
    val product = app.catalog.saveProduct(
        tenant.id, null,
        ProductInput("RICE-5", "Rice 5 kg", "", "Staples", "bag", "5 kg", 12_000, 10_000, 0, "", 2, true),
        owner.id, openingQty = stock,
    ).getOrThrow()
    val customer = app.customers.saveCustomer(
        tenant.id, null,
        CustomerInput("Karim Store", "Karim", "01911111111", "", "Mirpur", "Mirpur", "", creditLimitPaise, 0, true),
    ).getOrThrow()
    return Shop(app, tenant, owner, app.catalog.defaultWarehouse(tenant.id)!!, product, customer)
}

class Shop(
    val app: AppContainer,
    val tenant: Tenant,
    val owner: Actor,
    val warehouse: Warehouse,
    val product: Product,
    val customer: Customer,
) {
    suspend fun order(
        qty: Int,
        confirm: Boolean = true,
        receivedPaise: Long = 0,
        actor: Actor = owner,
        override: Boolean = false,
    ): Result<Order> = app.sales.createOrder(
        tenant.id, actor,
        CreateOrderInput(customer.id, warehouse.id, listOf(CartLineInput(product.id, qty)), PaymentMode.CASH, "", confirm, receivedPaise),
        allowCreditOverride = override,
    )

    suspend fun stock(): Int = app.sales.availableStock(product.id, warehouse.id)

    suspend fun outstanding(): Long = app.customers.outstanding(customer.id)
}
