/*
 * Backs a local-news screen. It mirrors stored user settings, serves a paged article feed for the
 * saved state and district, and holds state and district lists for pickers. The selection handlers
 * read the current settings once, pass the old and new district codes to the topic manager, then
 * save the new location. The feed follows the same settings flow, so saving a location reloads it.
 * loadStates runs at construction and also fills the district list for a state that is already
 * saved.
 */
package com.melsario.reader.feature.local

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.data.UserSettingsDataStore
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.model.LgdDistrict
import com.melsario.reader.core.model.LgdState
import com.melsario.reader.core.model.UserSettings
import com.melsario.reader.push.TopicSubscriptionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LocalNewsViewModel @Inject constructor(
    private val repository: MelsarioRepository,
    private val settingsDataStore: UserSettingsDataStore,
    private val topicManager: TopicSubscriptionManager,
) : ViewModel() {
    /**
     * Holds default UserSettings until the datastore emits; the upstream stays collected for 5
     * seconds after the last subscriber leaves, so a brief resubscribe does not restart it.
     */
    val userSettings: StateFlow<UserSettings> = settingsDataStore.settingsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UserSettings())

    private val _uiState = MutableStateFlow(LocalNewsUiState())
    val uiState: StateFlow<LocalNewsUiState> = _uiState.asStateFlow()

    /**
     * Only a change in the (state, district) pair builds a new pager, and flatMapLatest cancels
     * the previous one; for example, a settings emission that only flips a notification flag keeps
     * the same pair and is dropped by distinctUntilChanged, while cachedIn shares loaded pages
     * across collectors.
     */
    val localArticlesFlow: Flow<PagingData<ArticleCard>> =
        settingsDataStore.settingsFlow
            .map { it.selectedStateCode to it.selectedDistrictCode }
            .distinctUntilChanged()
            .flatMapLatest { (stateCode, districtCode) ->
                repository.getArticlesPager(
                    stateCode = stateCode,
                    districtCode = districtCode,
                )
            }
            .cachedIn(viewModelScope)

    init { loadStates() }

    fun loadStates() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingStates = true) }
            // A failed lookup yields an empty list rather than an error state.
            val states = repository.getLgdStates().getOrDefault(emptyList())
            val currentStateCode = settingsDataStore.settingsFlow.first().selectedStateCode
            // Null, zero or negative codes count as no state chosen, so no district request is
            // made.
            val districts = if (currentStateCode != null && currentStateCode > 0) {
                repository.getLgdDistricts(currentStateCode).getOrDefault(emptyList())
            } else {
                emptyList()
            }
            _uiState.update { it.copy(states = states, districts = districts, isLoadingStates = false) }
        }
    }

    fun onStateSelected(state: LgdState?) {
        viewModelScope.launch {
            // Read before setSelectedLocation, because that write replaces the district code and
            // notification context the topic call needs.
            val prevSettings = settingsDataStore.settingsFlow.first()
            // Changing the state clears the district, so drop the old district topic
            topicManager.updateDistrictSubscription(
                prevSettings.selectedDistrictCode,
                null,
                prevSettings.districtNotificationsEnabled,
            )
            // Null district code and name save the state with no district chosen.
            settingsDataStore.setSelectedLocation(state?.stateCode, state?.stateName, null, null)
            val districts = if (state != null) {
                repository.getLgdDistricts(state.stateCode).getOrDefault(emptyList())
            } else {
                emptyList()
            }
            // Clearing the state (null) empties the district picker.
            _uiState.update { it.copy(districts = districts) }
        }
    }

    fun onDistrictSelected(district: LgdDistrict?) {
        viewModelScope.launch {
            // The stored state code and name are kept as they are; only the district part of the
            // location changes, and the topic call receives the previous district code, the new
            // one and the current notification flag.
            val current = settingsDataStore.settingsFlow.first()
            topicManager.updateDistrictSubscription(
                current.selectedDistrictCode,
                district?.districtCode,
                current.districtNotificationsEnabled,
            )
            settingsDataStore.setSelectedLocation(
                current.selectedStateCode,
                current.selectedStateName,
                district?.districtCode,
                district?.districtName,
            )
        }
    }
}
