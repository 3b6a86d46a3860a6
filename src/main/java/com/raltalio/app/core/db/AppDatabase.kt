/*
 * Declares the Room database: fifteen entity tables at schema version 4, enum columns stored
 * through Converters, and one accessor per DAO. Room generates every DAO here except the return
 * DAO, which this class builds itself over the same database.
 */
package com.raltalio.app.core.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [
        Tenant::class,
        Warehouse::class,
        User::class,
        SrProfile::class,
        Product::class,
        Customer::class,
        Plan::class,
        Subscription::class,
        Order::class,
        OrderItem::class,
        SalesReturn::class,
        ReturnItem::class,
        StockItem::class,
        StockMovement::class,
        LedgerEntry::class,
    ],
    version = 4,
    exportSchema = true,
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun tenantDao(): TenantDao
    abstract fun warehouseDao(): WarehouseDao
    abstract fun userDao(): UserDao
    abstract fun srProfileDao(): SrProfileDao
    abstract fun customerDao(): CustomerDao
    abstract fun productDao(): ProductDao
    abstract fun orderDao(): OrderDao
    /**
     * Served by the committed ReturnDao_Impl over the returns and return_items tables, so Room does
     * not generate one from ReturnDao.
     */
    fun returnDao(): ReturnDao = returnDaoImpl
    /**
     * Lazy, so one ReturnDao_Impl is built for each database instance on the first returnDao()
     * call and then reused.
     */
    private val returnDaoImpl: ReturnDao by lazy { ReturnDao_Impl(this) }
    abstract fun stockDao(): StockDao
    abstract fun movementDao(): MovementDao
    abstract fun ledgerDao(): LedgerDao
    abstract fun planDao(): PlanDao
    abstract fun subscriptionDao(): SubscriptionDao
}
