package com.melsario.reader.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BookmarkDao {
    /**
     * EXISTS always returns exactly one row, so the flow emits false for an unsaved article
     * instead of nothing, and re-emits whenever the table changes.
     */
    @Query("""
        SELECT EXISTS(
            SELECT 1 FROM bookmarked_articles WHERE articleId = :articleId
        )
    """)
    fun observeIsBookmarked(articleId: Int): Flow<Boolean>

    /**
     * Reactive list of all bookmarks, newest first.
     */
    @Query("SELECT * FROM bookmarked_articles ORDER BY savedAt DESC")
    fun observeAllBookmarks(): Flow<List<BookmarkedArticleEntity>>

    /** One-shot read of a single bookmark, or null if it isn't saved. */
    @Query("SELECT * FROM bookmarked_articles WHERE articleId = :articleId LIMIT 1")
    suspend fun getBookmarkById(articleId: Int): BookmarkedArticleEntity?

    /** Insert or replace. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertBookmark(entity: BookmarkedArticleEntity)

    /**
     * Deleting an id that isn't saved is a no-op, not an error.
     */
    @Query("DELETE FROM bookmarked_articles WHERE articleId = :articleId")
    suspend fun deleteBookmarkById(articleId: Int)

    @Query("DELETE FROM bookmarked_articles")
    suspend fun clearAll()
}
