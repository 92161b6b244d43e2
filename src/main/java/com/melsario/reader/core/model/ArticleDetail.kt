/*
 * Describes a full article as decoded by kotlinx.serialization, with SerialName annotations
 * mapping the snake_case JSON keys onto the Kotlin properties.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title, slug and category have no default, so input missing any of them fails to decode,
 * while other absent keys take their defaults. Each element of blocks is decoded through
 * ContentBlockSerializer.
 */
@Serializable
data class ArticleDetail(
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
    @SerialName("reading_time_minutes") val readingTimeMinutes: Int = 1,
    val blocks: List<@Serializable(ContentBlockSerializer::class) ContentBlock> = emptyList(),
    val related: List<ArticleCard> = emptyList(),
)
