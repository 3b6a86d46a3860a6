package com.raltalio.app.core.repo

/** Add/edit a catalog product. */
data class ProductInput(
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
)
