package com.melsario.reader.core.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.network.MelsarioApiService

/**
 * Cursor-based [PagingSource] for articles.
 *
 * - Initial key: `null`.
 * - Subsequent: next cursor from the response meta when more pages exist.
 * - Page size is capped at 25.
 */
internal class CursorArticlesPagingSource(
    private val api: MelsarioApiService,
    private val categorySlug: String?,
    private val stateCode: Int?,
    private val districtCode: Int?,
) : PagingSource<String, ArticleCard>() {

    /**
     * Returning null makes every refresh restart from the first page, because the initial key is
     * null.
     */
    override fun getRefreshKey(state: PagingState<String, ArticleCard>): String? = null

    override suspend fun load(params: LoadParams<String>): LoadResult<String, ArticleCard> {
        return try {
            // A requested load size of 60 still asks the API for only 25 items.
            val pageSize = params.loadSize.coerceAtMost(25)
            val response = api.getArticles(
                category = categorySlug,
                stateCode = stateCode,
                districtCode = districtCode,
                cursor = params.key,
                limit = pageSize,
            )

            // A missing meta or a false hasMore gives a null next key, which ends pagination.
            val nextCursor = response.meta?.takeIf { it.hasMore }?.nextCursor

            LoadResult.Page(
                data = response.data,
                prevKey = null, // cursor-based pagination only moves forward
                nextKey = nextCursor,
            )
        } catch (e: Exception) {
            // Failures become an error state for the pager to show or retry.
            LoadResult.Error(e)
        }
    }
}
