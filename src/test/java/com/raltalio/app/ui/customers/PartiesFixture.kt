package com.raltalio.app.ui.customers

import androidx.compose.ui.test.junit4.ComposeTestRule
import com.raltalio.app.app
import com.raltalio.app.click
import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.model.Actor
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.repo.CustomerInput
import com.raltalio.app.createWorkspace
import com.raltalio.app.signIn
import com.raltalio.app.waitForText
import kotlinx.coroutines.runBlocking

/** A party saved through the repository, as the editor saves it; amounts in taka. */
fun seedParty(tenantId: String, name: String, route: String, limitTaka: Long, openingTaka: Long): Customer = runBlocking {
    app.customers.saveCustomer(
        tenantId, null,
        CustomerInput(name, "", "01711111111", "", "", route, "", limitTaka * 100, openingTaka * 100, true),
    ).getOrThrow()
}

/** A payment recorded through the sales repository (by the owner, as the seeds are). */
fun pay(tenantId: String, customer: Customer, taka: Long) = runBlocking {
    // Ledger order is by time: keep the payment after the opening entry.
    Thread.sleep(5)
    app.sales.recordPayment(
        tenantId, customer.id, taka * 100, PaymentMode.CASH, null, "",
        Actor("owner", "Test Owner", UserRole.OWNER, tenantId),
    ).getOrThrow()
}

/** A new workspace whose owner is signed in; [seed] runs before the shell shows. */
fun ComposeTestRule.signedInOwner(seed: (tenantId: String) -> Unit = {}): Session {
    seed(createWorkspace().id)
    return signIn().also { waitForText("Parties") }
}

fun ComposeTestRule.openParties() {
    click("Parties")
    waitForText("Customers")
}
