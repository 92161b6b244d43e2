/*
 * Reduces each emitted list of recent search entities to just their query strings, keeping their
 * order.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.database.RecentSearchEntity
import kotlinx.coroutines.flow.FlowCollector

class ObserveRecentSearchesCollector(
    private val downstream: FlowCollector<List<String>>,
) : FlowCollector<List<RecentSearchEntity>> {
    override suspend fun emit(value: List<RecentSearchEntity>) {
        downstream.emit(value.map { it.query })
    }
}
