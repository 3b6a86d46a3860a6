package com.raltalio.app.core.db

/** One projection row for [OrderDao.observeSalePoints]: when an order
 *  was placed and its total. */
data class OrderSalePoint(
    val at: Long,
    val totalPaise: Long,
)
