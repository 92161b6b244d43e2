/*
 * Holds optional paging and timing metadata decoded from JSON, mapping snake_case keys to Kotlin
 * properties.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent has_more key decodes as false, and any other absent key decodes as null.
 */
@Serializable
data class ApiMeta(
    val count: Int? = null,
    @SerialName("has_more") val hasMore: Boolean = false,
    @SerialName("next_cursor") val nextCursor: String? = null,
    val query: String? = null,
    @SerialName("generated_at") val generatedAt: String? = null,
    @SerialName("server_time") val serverTime: String? = null,
)
