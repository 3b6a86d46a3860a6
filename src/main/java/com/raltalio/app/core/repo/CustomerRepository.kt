/*
 * Wraps the customer, ledger and order DAOs for customer screens. The observe methods pass
 * database flows straight through. saveCustomer validates the input, builds a normalized Customer
 * row and then inserts or updates it. Creating a customer with a nonzero opening balance also
 * writes an OPENING ledger entry after the customer insert. Writes return Result, so validation
 * and database exceptions reach callers as failures instead of being thrown.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.db.LedgerEntry
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.util.Validators
import com.raltalio.app.core.util.newId
import com.raltalio.app.core.util.now
import kotlinx.coroutines.flow.Flow

class CustomerRepository(private val db: AppDatabase) {

    fun observeCustomers(tenantId: String): Flow<List<Customer>> = db.customerDao().observeAll(tenantId)
    fun observeBalances(tenantId: String): Flow<List<CustomerBalance>> = db.customerDao().observeBalances(tenantId)
    fun observeCustomer(customerId: String): Flow<Customer?> = db.customerDao().observeById(customerId)
    fun observeLedger(customerId: String): Flow<List<LedgerEntry>> = db.ledgerDao().observeForCustomer(customerId)
    fun observeOrders(customerId: String): Flow<List<Order>> = db.orderDao().observeForCustomer(customerId)

    suspend fun customer(customerId: String): Customer? = db.customerDao().byId(customerId)
    /**
     * A null from the DAO is reported as zero outstanding.
     */
    suspend fun outstanding(customerId: String): Long = db.customerDao().outstanding(customerId) ?: 0L

    /**
     * The require checks run in order, so only the first failing rule's message ends up in the
     * failed Result. Nothing is written to the database until all of them pass.
     */
    suspend fun saveCustomer(tenantId: String, existing: Customer?, input: CustomerInput): Result<Customer> = runCatching {
        val name = Validators.cleanName(input.name)
        require(name.isNotBlank()) { "Shop name is required" }
        require(Validators.isValidPhone(input.phone)) { "Enter a valid 11-digit mobile number" }
        require(input.creditLimitPaise >= 0) { "Credit limit can't be negative" }
        require(Validators.isValidBin(input.gstin)) { "BIN looks invalid" }
        // Reusing the existing id and createdAt makes the update target the same row. A blank
        // route is stored as "Unassigned".
        val row = Customer(
            id = existing?.id ?: newId("cus"),
            tenantId = tenantId,
            name = name,
            contactName = Validators.cleanName(input.contactName),
            phone = Validators.normalizedPhone(input.phone),
            email = input.email.trim(),
            address = input.address.trim(),
            route = input.route.trim().ifBlank { "Unassigned" },
            gstin = input.gstin.trim().uppercase(),
            creditLimitPaise = input.creditLimitPaise,
            // When editing an existing customer, keep the original opening balance; the input value is not used.
            openingBalancePaise = existing?.openingBalancePaise ?: input.openingBalancePaise,
            active = input.active,
            createdAt = existing?.createdAt ?: now(),
        )
        // The choice between insert and update rests only on whether existing is null, not on
        // whether the id is already stored.
        if (existing == null) db.customerDao().insert(row) else db.customerDao().update(row)
        // A new customer's opening balance heads its ledger chain, so later entries build on it.
        if (existing == null && row.openingBalancePaise != 0L) {
            // The amounts split the signed opening balance. An opening of 5000 gives 5000, 0 and
            // 5000. An opening of -5000 gives 0, 5000 and -5000.
            db.ledgerDao().insert(
                LedgerEntry(
                    newId("led"), tenantId, row.id, LedgerType.OPENING, null,
                    row.openingBalancePaise.coerceAtLeast(0L), (-row.openingBalancePaise).coerceAtLeast(0L),
                    row.openingBalancePaise, LedgerType.OPENING.label, row.createdAt, "system",
                ),
            )
        }
        row
    }

    /**
     * Writes back every field of the given customer object with only active changed, so it stores
     * whatever values that object currently holds.
     */
    suspend fun setActive(customer: Customer, active: Boolean): Result<Unit> = runCatching {
        db.customerDao().update(customer.copy(active = active))
    }
}
