/*
 * Immutable load snapshot for one page: a loading flag, the fetched page, or an error text.
 */
package com.melsario.reader.feature.settings

import com.melsario.reader.core.model.StaticPageDetail

data class StaticPageDialogState(
    val isLoading: Boolean = false,
    val page: StaticPageDetail? = null,
    val error: String? = null,
)
