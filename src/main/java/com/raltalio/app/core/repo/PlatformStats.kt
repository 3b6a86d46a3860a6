package com.raltalio.app.core.repo

/** Platform-wide KPIs. */
data class PlatformStats(
    val tenants: Int = 0,
    val active: Int = 0,
    val trials: Int = 0,
    val suspended: Int = 0,
    val mrrPaise: Long = 0,
)
