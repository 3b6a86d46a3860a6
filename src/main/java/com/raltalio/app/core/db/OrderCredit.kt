/*
 * A plain pair of an order id and a Long paise amount, with no Room table.
 */
package com.raltalio.app.core.db

data class OrderCredit(val orderId: String, val creditedPaise: Long)
