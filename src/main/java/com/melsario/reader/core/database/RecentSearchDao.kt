/*
 * Room access to recent searches: a stream of the newest ten, an upsert by query text, and
 * deletion of one query or all of them.
 */
package com.melsario.reader.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentSearchDao {
    /** Newest first, the last ten. */
    @Query("SELECT * FROM recent_searches ORDER BY searchedAtMillis DESC LIMIT 10")
    fun observeRecentSearches(): Flow<List<RecentSearchEntity>>

    /**
     * REPLACE on the query key overwrites the old time, which moves a repeated query to the top.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSearch(entity: RecentSearchEntity)

    /**
     * query is quoted in backticks because it is an SQL keyword.
     */
    @Query("DELETE FROM recent_searches WHERE `query` = :query")
    suspend fun deleteSearch(query: String)

    @Query("DELETE FROM recent_searches")
    suspend fun clearAll()
}
