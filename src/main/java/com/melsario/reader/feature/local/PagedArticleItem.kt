/*
 * Shows one row of a paged article list as a compact card that passes the article's id to the
 * callback when tapped.
 */
package com.melsario.reader.feature.local

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

import com.melsario.reader.core.designsystem.CompactArticleCard
import com.melsario.reader.core.model.ArticleCard

@Composable
internal fun LazyItemScope.PagedArticleItem(
    pagedArticles: LazyPagingItems<ArticleCard>,
    index: Int,
    onArticleClick: (Int) -> Unit,
) {
    // Indexing LazyPagingItems returns null for a placeholder that has not loaded yet, and then
    // this slot draws nothing. The access also tells paging which item was read.
    pagedArticles[index]?.let { article ->
        CompactArticleCard(
            article = article,
            onClick = { onArticleClick(article.id) },
        )
    }
}
