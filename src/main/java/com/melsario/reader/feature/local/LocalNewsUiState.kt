/*
 * Immutable state holding state and district lists plus flags for states loading and picker sheet
 * visibility.
 */
package com.melsario.reader.feature.local

import com.melsario.reader.core.model.LgdDistrict
import com.melsario.reader.core.model.LgdState

/**
 * With no arguments, both lists start empty and both flags false.
 */
data class LocalNewsUiState(
    val states: List<LgdState> = emptyList(),
    val districts: List<LgdDistrict> = emptyList(),
    val isLoadingStates: Boolean = false,
    val showPickerSheet: Boolean = false,
)
