package com.melsario.reader.core.database

import androidx.room.Entity

/**
 * One article card cached under a feed key; the same article may sit in several feeds.
 */
@Entity(tableName = "cached_articles", primaryKeys = ["articleId", "feedKey"])
data class CachedArticleEntity(
    val articleId: Int,
    val feedKey: String,
    val sortIndex: Int,
    val title: String,
    val slug: String,
    val summary: String,
    val url: String?,
    val path: String,
    val thumbnailUrl: String?,
    val isBreaking: Boolean,
    val isLead: Boolean,
    val categoryId: Int,
    val categoryNameHi: String,
    val categorySlug: String,
    val authorName: String,
    val publishedAt: String?,
    val updatedAt: String?,
    val locationsJson: String,
    val cachedAt: Long,
)
