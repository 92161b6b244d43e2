/*
 * Assembles the home screen's state from a repository and stored user settings. refresh(), which
 * init runs once, sets loading, refreshes categories, fetches local reels and utility for the
 * stored district, and then refreshes the home feed, merging everything into one UI state flow.
 * Categories, cached latest articles and settings are passed through as shared state flows. Paging
 * flows are built on demand and kept per category slug for as long as the view model lives.
 */
package com.melsario.reader.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.data.UserSettingsDataStore
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.model.UserSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val repository: MelsarioRepository,
    private val settingsDataStore: UserSettingsDataStore
) : ViewModel() {

    /**
     * Starts with isLoading true, so collectors see a loading state before the launched refresh
     * coroutine has run.
     */
    private val _uiState = MutableStateFlow(HomeUiState(isLoading = true))
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the upstream alive for five seconds after the last collector
     * leaves, so a brief gap such as a configuration change does not restart it. Until the first
     * emission, collectors see an empty list.
     */
    val categories = repository.observeCategories()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val cachedLatest = repository.observeCachedHomeLatest()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val userSettings = settingsDataStore.settingsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UserSettings())

    // Cache paging flows per category slug
    private val categoryPagerCache = ConcurrentHashMap<String, Flow<PagingData<ArticleCard>>>()

    fun getCategoryPagingFlow(categorySlug: String): Flow<PagingData<ArticleCard>> {
        // The same slug always gets back the same flow, so pages that cachedIn has already loaded
        // survive when a screen collects it again. If two calls race, both may build a pager, but
        // getOrPut on a ConcurrentMap stores only one of them.
        return categoryPagerCache.getOrPut(categorySlug) {
            repository.getArticlesPager(categorySlug).cachedIn(viewModelScope)
        }
    }

    /**
     * The call returns at once; the new pin state reaches the UI only through the userSettings
     * flow.
     */
    fun togglePinCategory(slug: String) {
        viewModelScope.launch {
            settingsDataStore.togglePinnedCategory(slug)
        }
    }

    /**
     * Keep this block below the property initializers: they run in declaration order, and
     * refresh() reads _uiState, which would not be set yet if it moved above
     * them.
     */
    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            
            // 1. First pull categories
            repository.refreshCategories()
            
            // 2. Load local reels and utility for the selected district
            // Reads the stored settings, not userSettings.value, which is still the default
            // UserSettings() until something collects it.
            val settings = settingsDataStore.settingsFlow.first()
            // A missing district name is passed as an empty string, not null, to both local
            // fetches.
            val localReels = repository.fetchLocalReels(settings.selectedDistrictCode, settings.selectedDistrictName.orEmpty())
            val localUtility = repository.fetchLocalUtility(settings.selectedDistrictName.orEmpty())
            
            // 3. Try to update network feed. If it succeeds, update the network pieces.
            val result = repository.refreshHomeFeed()
            // Both branches write the local reels and utility. Only success replaces the feed
            // fields, so after a failure the feed from an earlier successful refresh stays on
            // screen.
            result.fold(
                onSuccess = { payload ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = null,
                            breaking = payload.breaking,
                            lead = payload.lead,
                            latest = payload.latest,
                            mostRead = payload.mostRead,
                            factChecks = payload.factChecks,
                            sections = payload.sections,
                            localReels = localReels,
                            localUtility = localUtility
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        // The message text is fixed; the failure's own error is not shown.
                        it.copy(
                            isLoading = false,
                            errorMessage = "नेटवर्क कनेक्शन उपलब्ध नहीं है। सहेजी गई खबरें दिखाई जा रही हैं।",
                            localReels = localReels,
                            localUtility = localUtility
                        )
                    }
                }
            )
        }
    }
}
