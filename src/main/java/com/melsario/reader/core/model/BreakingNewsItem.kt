/*
 * Serializable headline entry in which the article_id, url and created_at JSON keys are optional
 * and each decodes to null when absent.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BreakingNewsItem(
    val id: Int,
    val title: String,
    @SerialName("article_id") val articleId: Int? = null,
    val url: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
