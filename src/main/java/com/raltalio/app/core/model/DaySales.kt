package com.raltalio.app.core.model

/** Sales total and order count for one day. */
data class DaySales(val dayStart: Long, val totalPaise: Long, val orderCount: Int)
