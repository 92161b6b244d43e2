/*
 * A flow that maps bookmark entity lists to article card lists; collecting it collects the
 * upstream through a BookmarkMapCollector.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.database.BookmarkedArticleEntity
import com.melsario.reader.core.model.ArticleCard

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BookmarkMapFlow(
    private val upstream: Flow<List<BookmarkedArticleEntity>>,
    private val repository: MelsarioRepository
) : Flow<List<ArticleCard>> {
    override suspend fun collect(collector: FlowCollector<List<ArticleCard>>) {
      // Nothing is fetched or mapped until collect is called, and each call subscribes to the
      // upstream again.
      upstream.collect(BookmarkMapCollector(collector, repository));
   }
}
