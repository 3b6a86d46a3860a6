package com.raltalio.app.ui.returns

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.raltalio.app.MainActivity
import com.raltalio.app.app
import com.raltalio.app.click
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
import com.raltalio.app.waitForText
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

/** Opens the More tab's [row] (e.g. "Returns & damages", "Reports"), the way a user reaches it. */
fun AndroidComposeTestRule<*, MainActivity>.openFromMore(row: String) {
    waitForText("More")
    onAllNodesWithText("More").onFirst().performClick()
    click(row)
}
