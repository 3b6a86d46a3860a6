package com.raltalio.app.core.model

/**
 * What a subscription package grants a tenant — users, catalog size, order
 * volume and the feature set — alongside current usage.
 *
 * A product limit of at least [UNLIMITED] counts as unlimited.
 */
data class Entitlements(
    val planCode: PlanCode,
    val planName: String,
    val pricePaise: Long,
    val maxUsers: Int,
    val maxProducts: Int,
    val maxOrdersPerMonth: Int,
    val maxWarehouses: Int,
    val features: List<String>,
    // Current usage.
    val usedUsers: Int,
    val usedProducts: Int,
    val usedOrdersThisMonth: Int,
    val usedWarehouses: Int,
) {
    /**
     * Any limit of one million or more is treated as having no ceiling.
     */
    val unlimitedProducts: Boolean get() = maxProducts >= UNLIMITED
    val overUsers: Boolean get() = usedUsers > maxUsers
    val overProducts: Boolean get() = usedProducts > maxProducts
    /**
     * Unlike users and products, reaching the cap already counts as over: 500 of 500 orders gives
     * true, while 5 of 5 users does not.
     */
    val overOrders: Boolean get() = usedOrdersThisMonth >= maxOrdersPerMonth

    companion object {
        const val UNLIMITED = 1_000_000
    }
}
