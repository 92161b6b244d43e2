/*
 * Caches article lists per feed key: readers observe one feed in cachedAt order, writers swap a
 * whole feed at once, and old rows are pruned by timestamp across all feeds.
 */
package com.melsario.reader.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface CachedArticleDao {
    /**
     * Oldest cachedAt comes first, so rows keep the order they were cached in.
     */
    @Query("SELECT * FROM cached_articles WHERE feedKey = :feedKey ORDER BY cachedAt ASC")
    fun observeFeed(feedKey: String): Flow<List<CachedArticleEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(articles: List<CachedArticleEntity>)

    @Query("DELETE FROM cached_articles WHERE feedKey = :feedKey")
    suspend fun clearFeed(feedKey: String)

    @Query("DELETE FROM cached_articles")
    suspend fun clearAll()

    /** Remove entries older than [olderThanMillis]. */
    @Query("DELETE FROM cached_articles WHERE cachedAt < :olderThanMillis")
    suspend fun pruneOlderThan(olderThanMillis: Long)

    /**
     * Runs as one transaction, so observers of the feed never see it empty between the delete and
     * the insert.
     */
    @Transaction
    suspend fun replaceFeed(feedKey: String, articles: List<CachedArticleEntity>) {
        clearFeed(feedKey)
        insertAll(articles)
    }
}
