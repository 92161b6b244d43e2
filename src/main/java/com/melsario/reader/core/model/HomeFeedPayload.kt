package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The home feed payload.
 *  A missing key yields its default (an empty list, or null for [lead]), not an error.
 */
@Serializable
data class HomeFeedPayload(
    val breaking: List<BreakingNewsItem> = emptyList(),
    val lead: ArticleCard? = null,
    val latest: List<ArticleCard> = emptyList(),
    @SerialName("most_read") val mostRead: List<ArticleCard> = emptyList(),
    @SerialName("fact_checks") val factChecks: List<FactCheckItem> = emptyList(),
    val sections: List<HomeSection> = emptyList(),
)
