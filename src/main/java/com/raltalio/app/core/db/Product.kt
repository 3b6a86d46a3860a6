/*
 * Room entity for the products table: one catalogue row per product per tenant, with prices held
 * as whole Long amounts.
 */
package com.raltalio.app.core.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index lets one SKU repeat across tenants but rejects a second row with the same
 * tenantId and sku.
 */
@Entity(
    tableName = "products",
    indices = [Index("tenantId"), Index(value = ["tenantId", "sku"], unique = true)],
)
data class Product(
    @PrimaryKey val id: String,
    val tenantId: String,
    val sku: String,
    val name: String,
    val brand: String,
    val category: String,
    val unit: String,
    val packSize: String,
    val mrpPaise: Long,
    val tradePricePaise: Long,
    val taxPercent: Int,
    val hsnCode: String,
    val lowStockThreshold: Int,
    val active: Boolean,
    val createdAt: Long,
)
