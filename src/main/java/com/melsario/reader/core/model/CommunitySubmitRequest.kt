/*
 * Describes a community submission body as a serializable value, with SerialName mapping each
 * camelCase property to its snake_case JSON key.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only titleOrQuestion, districtName and authorName have no default, so callers must supply them.
 * kotlinx serialization leaves out fields still at their defaults unless the Json instance sets
 * encodeDefaults.
 */
@Serializable
data class CommunitySubmitRequest(
    @SerialName("post_type")
    val postType: String = "neighbourly_question",
    @SerialName("parent_id")
    val parentId: Int? = null,
    val topic: String = "general",
    @SerialName("title_or_question")
    val titleOrQuestion: String,
    val content: String = "",
    @SerialName("district_code")
    val districtCode: Int? = null,
    @SerialName("district_name")
    val districtName: String,
    @SerialName("tehsil_name")
    val tehsilName: String = "",
    @SerialName("author_name")
    val authorName: String,
    @SerialName("author_email")
    val authorEmail: String = "",
    @SerialName("media_url")
    val mediaUrl: String? = null,
)
