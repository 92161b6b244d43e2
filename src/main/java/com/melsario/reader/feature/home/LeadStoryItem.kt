/*
 * Renders the given article as a lead card inside a lazy list, reporting a tap by passing that
 * article's id to onArticleClick.
 */
package com.melsario.reader.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.melsario.reader.core.designsystem.LeadArticleCard

@Composable
internal fun LazyItemScope.LeadStoryItem(
    firstStory: com.melsario.reader.core.model.ArticleCard,
    onArticleClick: (Int) -> Unit,
) {
    LeadArticleCard(
        article = firstStory,
        onClick = { onArticleClick(firstStory.id) },
    )
}
