/*
 * Presents a flow of category entity lists as a flow of Category models.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.database.CategoryEntity
import com.melsario.reader.core.model.Category
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveCategoriesFlow(
    private val upstream: Flow<List<CategoryEntity>>,
) : Flow<List<Category>> {
    override suspend fun collect(collector: FlowCollector<List<Category>>) {
        // Every collect runs the upstream again behind a fresh mapping collector.
        upstream.collect(ObserveCategoriesCollector(collector))
    }
}
