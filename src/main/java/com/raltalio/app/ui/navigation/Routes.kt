/*
 * Holds fixed route strings and builds parameterized ones by splicing ids into path segments or
 * query strings. Constants name top-level and list destinations, while functions produce concrete
 * routes such as customer/42/edit. Ids are inserted exactly as given, with no encoding.
 */
package com.raltalio.app.ui.navigation

/** Navigation route names and route builders. */
object Routes {
    const val Home = "home"
    const val Orders = "orders"
    const val Customers = "customers"
    const val Ledger = "ledger"
    const val More = "more"

    const val OrderNew = "order/new"
    const val CustomerNew = "customer/new"
    const val SalesTeam = "sales-team"

    const val Products = "products"
    const val ProductNew = "product/new"
    const val Inventory = "inventory"
    const val Movements = "stock/movements"
    const val StockIn = "stock/in"
    const val Warehouses = "warehouses"
    const val Team = "team"
    const val TeamNew = "team/new"
    const val Reports = "reports"
    const val Returns = "returns"
    const val Settings = "settings"
    const val Subscription = "subscription"

    const val PlatformHome = "platform"
    const val PlatformTenants = "platform/tenants"
    const val PlatformPlans = "platform/plans"
    const val PlatformNewTenant = "platform/new"
    fun customer(id: String) = "customer/$id"
    fun customerEdit(id: String) = "customer/$id/edit"
    fun teamEdit(id: String) = "team/$id/edit"
    fun order(id: String) = "order/$id"
    /**
     * Adds customerId as a query parameter on the OrderNew path, so c7 gives
     * order/new?customerId=c7.
     */
    fun orderNewFor(customerId: String) = "order/new?customerId=$customerId"
    fun product(id: String) = "product/$id"
    fun productEdit(id: String) = "product/$id/edit"
    fun stockInFor(productId: String) = "stock/in?productId=$productId"

    fun payment(customerId: String) = "payment/$customerId"

    /**
     * Keeps the customer in the path and the order in the query, so c1 and o9 give
     * payment/c1?orderId=o9.
     */
    fun paymentForOrder(customerId: String, orderId: String) =
        "payment/$customerId?orderId=$orderId"

    const val ReturnPickOrder = "returns/new"
    /**
     * Appends the order id under the ReturnPickOrder path, so o3 gives returns/new/o3.
     */
    fun returnFor(orderId: String) = "returns/new/$orderId"
    fun salesReturn(returnId: String) = "returns/detail/$returnId"
    fun srDetail(userId: String) = "sales-team/$userId"
    fun srPlan(userId: String) = "sales-team/$userId/plan"
    fun platformTenant(id: String) = "platform/tenant/$id"
}
