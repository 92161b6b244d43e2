/*
 * Holds everything the home screen renders in one immutable snapshot: a loading flag, an optional
 * error message, and the breaking, lead, latest, most-read, fact-check, section and local content.
 */
package com.melsario.reader.feature.home

import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.model.BreakingNewsItem
import com.melsario.reader.core.model.FactCheckItem
import com.melsario.reader.core.model.HomeSection
import com.melsario.reader.core.model.LocalReelItem
import com.melsario.reader.core.model.LocalUtilityPayload

/**
 * Every field has a default, so HomeUiState() is an empty, not-loading state with no lead or local
 * utility.
 */
data class HomeUiState(
	val isLoading: Boolean = false,
	val errorMessage: String? = null,
	val breaking: List<BreakingNewsItem> = emptyList(),
	val lead: ArticleCard? = null,
	val latest: List<ArticleCard> = emptyList(),
	val mostRead: List<ArticleCard> = emptyList(),
	val factChecks: List<FactCheckItem> = emptyList(),
	val sections: List<HomeSection> = emptyList(),
	val localReels: List<LocalReelItem> = emptyList(),
	val localUtility: LocalUtilityPayload? = null,
	val localArticles: List<ArticleCard> = emptyList(),
)
