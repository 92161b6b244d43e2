/*
 * Wraps a downstream card collector so that each list of bookmark entities it receives is passed
 * on as a list of article cards.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.database.BookmarkedArticleEntity
import com.melsario.reader.core.model.ArticleCard

import kotlinx.coroutines.flow.FlowCollector

internal class BookmarkMapCollector(
      private val downstream: FlowCollector<List<ArticleCard>>,
      private val repository: MelsarioRepository
   ) : FlowCollector<List<BookmarkedArticleEntity>> {
   override suspend fun emit(value: List<BookmarkedArticleEntity>) {
      // Each emission is converted as a whole, so order and size of the list are kept.
      downstream.emit(value.map { repository.toArticleCard(it) })
   }
}
