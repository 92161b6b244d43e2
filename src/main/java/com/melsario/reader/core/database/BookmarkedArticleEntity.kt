package com.melsario.reader.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Self-contained read snapshot of a bookmarked article.
 *
 * blocksJson & locationsJson store the article's content blocks and locations at save time.
 */
@Entity(tableName = "bookmarked_articles")
data class BookmarkedArticleEntity(
    @PrimaryKey val articleId: Int,

    // ── Core identity ─────────────────────────────────────────────────────────
    val title: String,
    val slug: String,
    val summary: String,
    val url: String?,
    val path: String,

    // ── Thumbnail ─────────────────────────────────────────────────────────────
    val thumbnailUrl: String?,
    /** Local file path if thumbnail has been downloaded. */
    val localThumbnailPath: String?,

    // ── Category ──────────────────────────────────────────────────────────────
    val categoryId: Int,
    val categoryNameHi: String,
    val categorySlug: String,

    // ── Author & meta ─────────────────────────────────────────────────────────
    val authorName: String,
    val publishedAt: String?,
    val readingTimeMinutes: Int,

    // ── Content snapshot JSON blobs ───────────────────────────────────────────
    /** Content blocks serialised as JSON. */
    val blocksJson: String,
    /** Article locations (state and district) serialised as JSON. */
    val locationsJson: String,

    // ── Metadata ──────────────────────────────────────────────────────────────
    val savedAt: Long,
)
