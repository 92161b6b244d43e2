/*
 * Turns typed text into paged article results and keeps the stored list of recent searches. Both
 * setters write one query state, which the results flow debounces, trims and filters before asking
 * the repository for a pager, while recent-search edits run as coroutines in viewModelScope.
 */
package com.melsario.reader.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.model.ArticleCard
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val repository: MelsarioRepository
) : ViewModel() {

    /**
     * Holds text already cut to 80 characters by the setters; the initial empty value fails the
     * length filter, so no search runs at start.
     */
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    /**
     * Starts as an empty list and keeps collecting the repository flow for 5 seconds after the
     * last subscriber leaves.
     */
    val recentSearches: StateFlow<List<String>> =
        repository.observeRecentSearches()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Debounce and trim the query, then page results for the latest query of at least two characters.
    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    val searchResultsFlow: Flow<PagingData<ArticleCard>> =
        _query
            .debounce(350)
            .mapQuery()
            .distinctUntilChanged()
            .filter { it.length >= 2 }
            .transformLatest { validQuery ->
                repository.saveRecentSearch(validQuery)
                // transformLatest cancels this pager's collection when a newer query arrives, so
                // only the latest query's pages are emitted.
                emitAll(repository.getSearchPager(validQuery))
            }
            .cachedIn(viewModelScope)

    fun onQueryChange(newQuery: String) {
        // Not trimmed here; mapQuery trims later, so "  ab  " still searches "ab".
        _query.value = newQuery.take(80)
    }

    fun onSubmitSearch(submitted: String) {
        val normalized = submitted.trim().take(80)
        _query.value = normalized

        // Example: " a " trims to "a", which is too short to save, matching the results filter.
        if (normalized.length >= 2) {
            viewModelScope.launch {
                repository.saveRecentSearch(normalized)
            }
        }
    }

    fun deleteRecentSearch(item: String) {
        viewModelScope.launch {
            repository.deleteRecentSearch(item)
        }
    }

    fun clearAllRecentSearches() {
        viewModelScope.launch {
            repository.clearRecentSearches()
        }
    }

    /**
     * Trimming before distinctUntilChanged makes "ab" and "ab " count as one query.
     */
    private fun Flow<String>.mapQuery(): Flow<String> = flow {
        collect { emit(it.trim()) }
    }
}
