/*
 * Enumerates the states an order can be in, each with a display label.
 */
package com.raltalio.app.core.model

enum class OrderStatus(val label: String) {
    DRAFT("Draft"),
    CONFIRMED("Confirmed"),
    DELIVERED("Delivered"),
    CANCELLED("Cancelled"),
}
