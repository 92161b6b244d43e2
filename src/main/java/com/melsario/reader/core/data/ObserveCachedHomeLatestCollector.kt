/*
 * Wraps a downstream collector, turning each list of cached article entities into article cards
 * through the repository.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.database.CachedArticleEntity
import com.melsario.reader.core.model.ArticleCard
import kotlinx.coroutines.flow.FlowCollector

class ObserveCachedHomeLatestCollector(
    private val downstream: FlowCollector<List<ArticleCard>>,
    private val repository: MelsarioRepository,
) : FlowCollector<List<CachedArticleEntity>> {
    /**
     * Order and size are kept, and an empty input still emits an empty list.
     */
    override suspend fun emit(value: List<CachedArticleEntity>) {
        downstream.emit(
            value.map { repository.toArticleCard(it) },
        )
    }
}
