package com.raltalio.app.core.repo

import com.raltalio.app.core.db.TenantOverview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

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
