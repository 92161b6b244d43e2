/*
 * Backs the article screen. loadArticle records the id and fetches the detail into uiState, while
 * isBookmarked follows the repository's bookmark flow for the last recorded id. Bookmarking and
 * sharing act on the article held in uiState, so they need a successful load first. Font size and
 * reading theme step through cycles by reading the current setting once and saving the next one.
 * Each action reports its outcome through snackbarMessage, which stays set until dismissSnackbar
 * clears it.
 */
package com.melsario.reader.feature.article

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.data.UserSettingsDataStore
import com.melsario.reader.core.designsystem.ShareHelper
import com.melsario.reader.core.model.FontScalePreset
import com.melsario.reader.core.model.ThemeMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ArticleViewModel @Inject constructor(
    private val repository: MelsarioRepository,
    private val settingsDataStore: UserSettingsDataStore,
) : ViewModel() {

    /**
     * Zero means no article yet; loadArticle only ever writes positive ids here.
     */
    private val currentArticleId = MutableStateFlow(0)
    private val _uiState = MutableStateFlow(ArticleUiState())
    val uiState: StateFlow<ArticleUiState> = _uiState.asStateFlow()

    /**
     * flatMapLatest drops the previous id's subscription when the id changes, so the flag never
     * mixes two articles; it stays false until a positive id arrives.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val isBookmarked: StateFlow<Boolean> = currentArticleId
        .flatMapLatest { id -> if (id > 0) repository.observeIsBookmarked(id) else flowOf(false) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    fun loadArticle(articleId: Int) {
        if (articleId <= 0) return
        currentArticleId.value = articleId
        viewModelScope.launch {
            // Clears any earlier error before retrying; a previously loaded article stays in state
            // while the new one loads.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            repository.getArticleDetail(articleId)
                .onSuccess { detail ->
                    _uiState.update { it.copy(isLoading = false, article = detail) }
                }
                .onFailure {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "खबर लोड करने में समस्या आई। कृपया इंटरनेट कनेक्शन जांचें।",
                        )
                    }
                }
        }
    }

    fun toggleBookmark() {
        // Does nothing until an article has loaded; the returned Boolean only picks the snackbar
        // text, since the icon state comes from isBookmarked.
        val article = _uiState.value.article ?: return
        viewModelScope.launch {
            val saved = repository.toggleBookmark(article)
            _uiState.update {
                it.copy(
                    snackbarMessage = if (saved) {
                        "खबर ऑफ़लाइन पढ़ने हेतु सहेजी गई"
                    } else {
                        "खबर सहेजी गई सूची से हटाई गई"
                    },
                )
            }
        }
    }

    /**
     * Opens the system share sheet for the loaded article; does nothing before it has loaded.
     */
    fun shareArticle(context: Context) {
        val article = _uiState.value.article ?: return
        ShareHelper.shareArticle(context, article.title, article.url, article.summary)
    }

    fun cycleFontSize() {
        viewModelScope.launch {
            val current = settingsDataStore.settingsFlow.first().fontScalePreset
            // The modulo wraps the last preset back to the first: with n entries, ordinal n-1
            // gives n % n = 0.
            val next = FontScalePreset.entries[(current.ordinal + 1) % FontScalePreset.entries.size]
            settingsDataStore.setFontScalePreset(next)
            _uiState.update { it.copy(snackbarMessage = "अक्षर आकार: ${next.labelHi}") }
        }
    }

    fun cycleReadingTheme() {
        viewModelScope.launch {
            val current = settingsDataStore.settingsFlow.first().themeMode
            // Modes outside the cycle (index -1) restart at LIGHT
            val cycle = listOf(ThemeMode.LIGHT, ThemeMode.SEPIA, ThemeMode.DARK)
            val idx = cycle.indexOf(current)
            // Example: DARK is index 2, so (2 + 1) % 3 = 0 selects LIGHT.
            val next = cycle[(idx + 1) % cycle.size]
            settingsDataStore.setThemeMode(next)
            _uiState.update { it.copy(snackbarMessage = "पठन मोड: ${next.labelHi}") }
        }
    }

    fun dismissSnackbar() {
        _uiState.update { it.copy(snackbarMessage = null) }
    }
}
