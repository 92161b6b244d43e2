package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body payload for a static page. The page content is carried in `blocks`.
 */
@Serializable
data class StaticPageDetail(
    val slug: String,
    val title: String,
    val description: String = "",
    val url: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    val blocks: List<@Serializable(with = ContentBlockSerializer::class) ContentBlock> = emptyList(),
)
