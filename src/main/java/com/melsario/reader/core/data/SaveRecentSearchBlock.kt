/*
 * Stores a trimmed query with the current time as a recent search.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.database.RecentSearchEntity

suspend fun saveRecentSearchBlock(query: String, repository: MelsarioRepository) {
    val clean = query.trim()
    // Queries under two characters after trimming, such as " a ", are skipped.
    if (clean.length < 2) return
    repository.db.recentSearchDao().upsertSearch(
        RecentSearchEntity(query = clean, searchedAtMillis = System.currentTimeMillis()),
    )
}
