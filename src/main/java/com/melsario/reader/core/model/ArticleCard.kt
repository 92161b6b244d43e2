/*
 * Holds one article's summary data as a serializable Kotlin value, decoded by
 * kotlinx.serialization from JSON whose snake_case keys are mapped through SerialName.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any property with a default may be absent from the input, but id, title, slug and category have
 * none, so decoding fails without them.
 */
@Serializable
data class ArticleCard(
    val id: Int,
    val title: String,
    val slug: String,
    val summary: String = "",
    val url: String? = null,
    val path: String = "",
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("is_breaking") val isBreaking: Boolean = false,
    @SerialName("is_lead") val isLead: Boolean = false,
    val category: Category,
    @SerialName("author_name") val authorName: String = "डिजिटल डेस्क",
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    val locations: List<ArticleLocation> = emptyList(),
)
