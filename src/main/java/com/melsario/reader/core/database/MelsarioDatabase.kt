/*
 * Room database over four tables, each reached through its own DAO and opened under the file name
 * NAME.
 */
package com.melsario.reader.core.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        CachedArticleEntity::class,
        BookmarkedArticleEntity::class,
        CategoryEntity::class,
        RecentSearchEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class MelsarioDatabase : RoomDatabase() {
    abstract fun cachedArticleDao(): CachedArticleDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun categoryDao(): CategoryDao
    abstract fun recentSearchDao(): RecentSearchDao

    companion object {
        /**
         * File name handed to Room's database builder.
         */
        const val NAME = "melsario.db"
    }
}
