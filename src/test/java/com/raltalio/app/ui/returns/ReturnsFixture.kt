package com.raltalio.app.ui.returns

import android.view.ViewGroup
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.navigation.NavHostController
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.asActor
import com.raltalio.app.core.repo.CartLineInput
import com.raltalio.app.core.repo.CreateOrderInput
import com.raltalio.app.core.repo.CustomerInput
import com.raltalio.app.core.repo.ProductInput
import com.raltalio.app.createWorkspace
import com.raltalio.app.signIn
import kotlinx.coroutines.runBlocking

/** Signed-in owner; customer "Rahim Store" on route Mirpur; 10 units of the ৳100 VAT-free "Mango Juice". */
class Shop {
    val tenantId = createWorkspace().id
    val session: Session = signIn()
    val warehouseId = runBlocking { app.catalog.defaultWarehouse(tenantId)!!.id }
    val customer = runBlocking {
        app.customers.saveCustomer(tenantId, null, CustomerInput("Rahim Store", "Rahim", "01812345678", "", "", "Mirpur", "", 1_000_000, 0, true)).getOrThrow()
    }
    val product = runBlocking {
        app.catalog.saveProduct(tenantId, null, ProductInput("MJ-1", "Mango Juice", "", "Drinks", "pcs", "", 10_000, 10_000, 0, "", 2, true), session.userId, openingQty = 10).getOrThrow()
    }

    /** A confirmed invoice of [qty] units with [paidPaise] taken at billing. */
    fun invoice(qty: Int = 2, paidPaise: Long = 0): Order = runBlocking {
        app.sales.createOrder(tenantId, session.asActor(), CreateOrderInput(customer.id, warehouseId, listOf(CartLineInput(product.id, qty)), PaymentMode.CASH, "", true, paidPaise)).getOrThrow()
    }
}

/**
 * Nothing in this branch leads to returns or reports yet (More and the dashboard are other areas):
 * finds the tenant shell's NavHostController in the composition and opens [route] on it.
 */
fun AndroidComposeTestRule<*, MainActivity>.openRoute(route: String) {
    waitForIdle()
    fun field(o: Any, name: String): Any? = generateSequence<Class<*>>(o.javaClass) { it.superclass }
        .firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.name == name } }
        ?.let { f -> runCatching { f.isAccessible = true; f.get(o) }.getOrNull() }
    fun unwrap(d: Any?): NavHostController? = d as? NavHostController
        ?: d?.let { unwrap(field(it, "wrapped")) ?: (field(it, "value") as? NavHostController) }
    fun find(groups: Iterable<CompositionGroup>): NavHostController? =
        groups.firstNotNullOfOrNull { g -> g.data.firstNotNullOfOrNull(::unwrap) ?: find(g.compositionGroups) }
    val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    val slots = field(field(field(view, "composition")!!, "original")!!, "slotTable") as CompositionData
    val nav = checkNotNull(find(slots.compositionGroups)) { "no tenant shell on screen" }
    runOnUiThread { nav.navigate(route) }
}
