package com.raltalio.app.core.model

/** A top-selling product with its sold quantity and revenue. */
data class TopProduct(
    val productId: String,
    val name: String,
    val qty: Long,
    val revenuePaise: Long,
)
