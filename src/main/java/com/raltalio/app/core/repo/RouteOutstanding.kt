/*
 * Pairs a route with its outstanding amount in paise and customer count.
 */
package com.raltalio.app.core.repo

data class RouteOutstanding(
    val route: String,
    val outstandingPaise: Long,
    val customers: Int,
)
