/*
 * A no-argument callback that passes the stored article's id to onArticleClick when invoked.
 */
package com.melsario.reader.feature.home

import com.melsario.reader.core.model.ArticleCard

class ArticleClickHandler(
    private val onArticleClick: (Int) -> Unit,
    private val article: ArticleCard,
) : Function0<Unit> {
    override fun invoke() {
        onArticleClick(article.id)
        return
    }
}
