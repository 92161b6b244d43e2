/*
 * Turns a flow of cached article entity lists into a flow of article cards through a mapping
 * collector.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.database.CachedArticleEntity
import com.melsario.reader.core.model.ArticleCard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveCachedHomeLatestFlow(
    private val upstream: Flow<List<CachedArticleEntity>>,
    private val repository: MelsarioRepository,
) : Flow<List<ArticleCard>> {
    override suspend fun collect(collector: FlowCollector<List<ArticleCard>>) {
        // Each collect starts a new upstream collection, so the flow stays cold.
        upstream.collect(ObserveCachedHomeLatestCollector(collector, repository))
    }
}
