package com.raltalio.app.core.repo

import com.raltalio.app.core.db.TenantOverview

import kotlinx.coroutines.flow.FlowCollector

/** Downstream adapter mapping each tenant snapshot into a stats rollup. */
internal class PlatformStatsCollector(
    private val collector: FlowCollector<PlatformStats>,
) : FlowCollector<List<TenantOverview>> {
    /**
     * Statuses are exact string matches. An empty list gives all zeros. MRR counts ACTIVE tenants
     * only, so trial revenue is excluded.
     */
    override suspend fun emit(value: List<TenantOverview>) {
        collector.emit(
            PlatformStats(
                tenants = value.size,
                active = value.count { it.status == "ACTIVE" },
                trials = value.count { it.status == "TRIAL" },
                suspended = value.count { it.status == "SUSPENDED" },
                mrrPaise = value.filter { it.status == "ACTIVE" }.sumOf { it.mrrPaise },
            ),
        )
    }
}
