/*
 * Gives a flow of recent search query strings by collecting the entity flow through the
 * query-extracting collector.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.database.RecentSearchEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveRecentSearchesFlow(
    private val upstream: Flow<List<RecentSearchEntity>>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        // Each collect subscribes to the upstream anew.
        upstream.collect(ObserveRecentSearchesCollector(collector))
    }
}
