/*
 * Shares the repository's bookmarked article cards with the UI as a StateFlow and sends bookmark
 * removals to the repository on a coroutine.
 */
package com.melsario.reader.feature.bookmarks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.model.ArticleCard
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class BookmarksViewModel @Inject constructor(
	private val repository: MelsarioRepository,
) : ViewModel() {
	/**
	 * Emits an empty list until the repository emits, and stops collecting upstream 5000 ms after
	 * the last subscriber leaves.
	 */
	val bookmarks: StateFlow<List<ArticleCard>> = repository.observeAllBookmarks()
		.stateIn(
			scope = viewModelScope,
			started = SharingStarted.WhileSubscribed(5000),
			initialValue = emptyList(),
		)

	/** इस लेख को बुकमार्क से हटाए। */
	fun removeBookmark(articleId: Int) {
		viewModelScope.launch {
			repository.removeBookmark(articleId)
		}
	}
}
