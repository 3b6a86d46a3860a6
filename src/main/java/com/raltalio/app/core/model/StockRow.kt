/*
 * Holds one product's stock quantity, prices and tax at one tenant, plus a derived low-stock flag.
 */
package com.raltalio.app.core.model

/**
 * A product's stock at one tenant. Money in paise.
 */
data class StockRow(
    val productId: String,
    val tenantId: String,
    val name: String,
    val sku: String,
    val category: String,
    val unit: String,
    val packSize: String,
    val tradePricePaise: Long,
    val mrpPaise: Long,
    val taxPercent: Int,
    val lowStockThreshold: Int,
    val totalQty: Int,
    val active: Boolean,
) {
    /**
     * The check is inclusive, so with a threshold of 5, a quantity of exactly 5 already counts as
     * low.
     */
    val lowStock: Boolean get() = totalQty <= lowStockThreshold
}
