/*
 * Carries a required state code plus optional state and district details, each defaulting to null.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys follow SerialName, so stateCode maps to state_code.
 */
@Serializable
data class ArticleLocation(
    @SerialName("state_code") val stateCode: Int,
    @SerialName("state_name") val stateName:     String? = null,
    @SerialName("district_code") val districtCode: Int? = null,
    @SerialName("district_name") val districtName: String? = null,
)
