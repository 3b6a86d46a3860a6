/*
 * Upgrades an existing Room database schema one version at a time, from 1 to 4, where each step is
 * a Migration object whose migrate runs raw SQL on the open database. Room chains the steps it
 * needs by their start and end versions, so a version 1 database runs all three in turn while a
 * version 3 database runs only the last. The steps share no state beyond the database handle
 * passed to each.
 */
package com.raltalio.app.core.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Schema migrations.
 */
object Migrations {

    /** v1 → v2: PIN lockout columns on users. */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        // SQLite rejects adding a NOT NULL column without a non-null default, so the DEFAULT 0 is
        // what lets existing user rows take the column, each starting at zero failed attempts;
        // lockedUntil is nullable with no default, so existing rows get NULL.
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "ALTER TABLE users ADD COLUMN failedPinAttempts INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE users ADD COLUMN lockedUntil INTEGER")
        }
    }

    /** v2 → v3: sales returns (returns + return_items). */
    val MIGRATION_2_3 = object : Migration(2, 3) {
        // Column names, types, NOT NULL flags, primary key and index names here must match the
        // schema Room builds for the table, because Room checks the schema after migrating and
        // fails on any mismatch; money columns are INTEGER paise.
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `returns` (
                    `id` TEXT NOT NULL,
                    `tenantId` TEXT NOT NULL,
                    `returnNo` TEXT NOT NULL,
                    `orderId` TEXT NOT NULL,
                    `orderNo` TEXT NOT NULL,
                    `customerId` TEXT NOT NULL,
                    `customerNameSnapshot` TEXT NOT NULL,
                    `warehouseId` TEXT NOT NULL,
                    `reason` TEXT NOT NULL,
                    `settlement` TEXT NOT NULL,
                    `note` TEXT NOT NULL,
                    `netPaise` INTEGER NOT NULL,
                    `taxPaise` INTEGER NOT NULL,
                    `totalPaise` INTEGER NOT NULL,
                    `refundPaise` INTEGER NOT NULL,
                    `restockQty` INTEGER NOT NULL,
                    `damagedQty` INTEGER NOT NULL,
                    `damageCostPaise` INTEGER NOT NULL,
                    `createdAt` INTEGER NOT NULL,
                    `createdBy` TEXT NOT NULL,
                    `createdByName` TEXT NOT NULL,
                    PRIMARY KEY(`id`)
                )
                """.trimIndent(),
            )
            // IF NOT EXISTS keeps these statements from failing when the table or index is already
            // present, and the index names follow Room's index_table_columns pattern so the check
            // finds them.
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_returns_tenantId_createdAt` " +
                    "ON `returns` (`tenantId`, `createdAt`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_returns_orderId` " +
                    "ON `returns` (`orderId`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_returns_customerId` " +
                    "ON `returns` (`customerId`)",
            )
            // No FOREIGN KEY constraints are declared, so SQLite does not enforce that returnId,
            // orderId or orderItemId point at existing rows.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `return_items` (
                    `id` TEXT NOT NULL,
                    `returnId` TEXT NOT NULL,
                    `orderId` TEXT NOT NULL,
                    `orderItemId` TEXT NOT NULL,
                    `tenantId` TEXT NOT NULL,
                    `productId` TEXT NOT NULL,
                    `productName` TEXT NOT NULL,
                    `sku` TEXT NOT NULL,
                    `qty` INTEGER NOT NULL,
                    `restockQty` INTEGER NOT NULL,
                    `damagedQty` INTEGER NOT NULL,
                    `unitPricePaise` INTEGER NOT NULL,
                    `taxPercent` INTEGER NOT NULL,
                    `creditPaise` INTEGER NOT NULL,
                    PRIMARY KEY(`id`)
                )
                """.trimIndent(),
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_return_items_returnId` " +
                    "ON `return_items` (`returnId`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_return_items_orderId` " +
                    "ON `return_items` (`orderId`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_return_items_orderItemId` " +
                    "ON `return_items` (`orderItemId`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_return_items_tenantId` " +
                    "ON `return_items` (`tenantId`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_return_items_productId` " +
                    "ON `return_items` (`productId`)",
            )
        }
    }

    /** v3 → v4: field-sales rep profiles (target / commission / routes). */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        // userId is the primary key, so there is at most one profile row per user; active is
        // stored as INTEGER, Room's form for a boolean.
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `sr_profiles` (
                    `userId` TEXT NOT NULL,
                    `tenantId` TEXT NOT NULL,
                    `targetPaise` INTEGER NOT NULL,
                    `commissionBps` INTEGER NOT NULL,
                    `routes` TEXT NOT NULL,
                    `active` INTEGER NOT NULL,
                    `updatedAt` INTEGER NOT NULL,
                    PRIMARY KEY(`userId`)
                )
                """.trimIndent(),
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_sr_profiles_tenantId` " +
                    "ON `sr_profiles` (`tenantId`)",
            )
        }
    }

    /**
     * Leaving out a step between two versions leaves Room with no upgrade path across that gap.
     */
    val ALL = arrayOf(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
}
