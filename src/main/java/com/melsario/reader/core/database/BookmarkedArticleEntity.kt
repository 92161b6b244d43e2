package com.melsario.reader.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Self-contained read snapshot of a bookmarked article.
 *
 * blocksJson & locationsJson store the layout state at save time.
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

    // ── Layout snapshot JSON blobs ────────────────────────────────────────────
    /** Text blocks serialised as JSON. */
    val blocksJson: String,
    /** Character positions serialised as JSON. */
    val locationsJson: String,

    // ── Metadata ──────────────────────────────────────────────────────────────
    val savedAt: Long,
)
