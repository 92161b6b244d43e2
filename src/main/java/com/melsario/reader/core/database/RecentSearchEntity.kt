package com.melsario.reader.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Keyed by the query itself, so searching the same text again only refreshes its time. */
@Entity(tableName = "recent_searches")
data class RecentSearchEntity(
    @PrimaryKey val query: String,
    val searchedAtMillis: Long,
)
