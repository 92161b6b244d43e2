/*
 * Pages API search results forward with a string cursor, caps each request at 20 items and returns
 * exceptions as error results.
 */
package com.melsario.reader.core.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.network.MelsarioApiService

internal class SearchArticlesPagingSource(
    private val api: MelsarioApiService,
    private val query: String,
) : PagingSource<String, ArticleCard>() {

    /**
     * Returning null makes a refresh start again from the first page.
     */
    override fun getRefreshKey(state: PagingState<String, ArticleCard>): String? = null

    override suspend fun load(params: LoadParams<String>): LoadResult<String, ArticleCard> {
        return try {
            // A loadSize of 60 becomes a limit of 20.
            val response = api.searchArticles(
                query = query,
                cursor = params.key,
                limit = params.loadSize.coerceAtMost(20),
            )
            // Missing meta or a false hasMore gives a null next key, which ends paging.
            val nextKey =
                response.meta?.takeIf { it.hasMore }?.nextCursor
            LoadResult.Page(
                data = response.data,
                prevKey = null,
                nextKey = nextKey,
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
