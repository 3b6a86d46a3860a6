package com.raltalio.app.core.model

/** Access roles, each with a display label. */
enum class UserRole(val label: String) {
    PLATFORM_ADMIN("Platform admin"),
    OWNER("Owner"),
    ADMIN("Admin"),
    SALES("Sales rep"),
    ACCOUNTANT("Accountant"),
    WAREHOUSE("Warehouse");

    /**
     * PLATFORM_ADMIN is neither OWNER nor ADMIN, so it fails every capability gate below,
     * including team management.
     */
    val isTenantAdmin: Boolean get() = this == OWNER || this == ADMIN

    // Capability gates: owner/admin pass all of them, the other tenant roles
    // only their own area.
    val canManageCatalog: Boolean get() = isTenantAdmin
    val canSell: Boolean get() = isTenantAdmin || this == SALES
    /**
     * Only owner and admin confirm orders; SALES may sell but not confirm.
     */
    val canConfirmOrders: Boolean get() = isTenantAdmin
    val canHandleStock: Boolean get() = isTenantAdmin || this == WAREHOUSE
    val canHandleMoney: Boolean get() = isTenantAdmin || this == ACCOUNTANT
    val canManageTeam: Boolean get() = isTenantAdmin
}
