package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A state or union territory (`is_ut`).
 */
@Serializable
data class LgdState(
    @SerialName("state_code") val stateCode: Int,
    @SerialName("state_name") val stateName: String,
    @SerialName("is_ut") val isUt: Boolean = false,
)
