package com.raltalio.app.core.repo

import com.raltalio.app.core.db.TenantOverview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Cross-workspace rollup: tenant counts by status and MRR of active tenants. */
data class PlatformStats(
    val tenants: Int,
    val active: Int,
    val trial: Int,
    val suspended: Int,
    val mrrPaise: Long,
)

/** Maps each tenant snapshot list of [source] into a [PlatformStats] rollup. */
internal class PlatformStatsFlow(
    private val source: Flow<List<TenantOverview>>,
) : Flow<PlatformStats> {
    /**
     * Each collect starts a fresh collection of source, and one rollup is emitted per tenant list
     * it emits.
     */
    override suspend fun collect(collector: FlowCollector<PlatformStats>) {
        source.collect(PlatformStatsCollector(collector))
    }
}
