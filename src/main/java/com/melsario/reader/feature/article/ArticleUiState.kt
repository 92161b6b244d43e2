/*
 * Immutable state for the article screen: a loading flag, optional error, loaded detail and
 * pending snackbar text.
 */
package com.melsario.reader.feature.article

import com.melsario.reader.core.model.ArticleDetail

data class ArticleUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val article: ArticleDetail? = null,
    val snackbarMessage: String? = null,
)
