/*
 * Groups the details entered to create a tenant, including plan, PIN and whether to seed a
 * catalog.
 */
package com.raltalio.app.core.repo

import com.raltalio.app.core.model.PlanCode

data class NewTenantInput(
    val name: String,
    val code: String,
    val ownerName: String,
    val phone: String,
    val email: String,
    val address: String,
    val gstin: String,
    val planCode: PlanCode,
    val pin: String,
    val seedCatalog: Boolean,
)
