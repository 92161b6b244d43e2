package com.melsario.reader.core.model

/**
 * One local video reel, built in the app (never decoded from JSON). authorName carries the place
 * label and authorRole the person; publishedAtText is shown as given.
 */
data class LocalReelItem(
    val id: Int,
    val title: String,
    val videoUrl: String,
    val thumbnailUrl: String? = null,
    val viewCount: Int = 0,
    val location: String = "",
    val authorName: String = "",
    val authorRole: String = "",
    val isVerified: Boolean = false,
    val likeCount: Int = 0,
    val commentCount: Int = 0,
    val publishedAtText: String? = null
)
