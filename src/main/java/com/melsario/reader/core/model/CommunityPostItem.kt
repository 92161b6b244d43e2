/*
 * Holds one community post as decoded from or encoded to JSON, with snake_case keys mapped onto
 * Kotlin property names through SerialName.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is absent from the input, decoding fills that property with its default value, but
 * id, postType and title have no default, so a payload without any one of them fails to decode.
 */
@Serializable
data class CommunityPostItem(
    val id: Int,
    @SerialName("post_type") val postType: String,
    val topic: String = "general",
    val title: String,
    val content: String = "",
    @SerialName("district_name") val districtName: String = "",
    @SerialName("tehsil_name") val tehsilName: String = "",
    @SerialName("author_name") val authorName: String = "नागरिक",
    @SerialName("media_url") val mediaUrl: String? = null,
    @SerialName("upvotes_count") val upvotesCount: Int = 0,
    @SerialName("answers_count") val answersCount: Int = 0,
    val status: String = "approved",
    @SerialName("moderation_notes") val moderationNotes: String = "",
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("district_code") val districtCode: Int? = null,
    @SerialName("author_email") val authorEmail: String? = null,
    @SerialName("public_url") val publicUrl: String? = null,
)
