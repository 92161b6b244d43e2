/*
 * Holds one district record with its numeric state code; SerialName maps each property to a
 * snake_case serialized key.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LgdDistrict(
    @SerialName("district_code") val districtCode: Int,
    @SerialName("district_name") val districtName: String,
    @SerialName("state_code") val stateCode: Int,
)
