/*
 * Pairs an integer id, read from the article_id key, with an ArticleCard.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResolveResponse(
    @SerialName("article_id") val articleId: Int,
    val article: ArticleCard
)
