/*
 * Holds local district data for decoding with kotlinx.serialization: weather, mandi rate items and
 * an optional civic alert, mapped from snake_case keys.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults fill in any missing key during decoding, so absent weather fields fall back to fixed
 * text.
 */
@Serializable
data class LocalUtilityPayload(
    @SerialName("district_name")
    val districtName: String = "",
    @SerialName("weather_temp")
    val weatherTemp: String = "28°C",
    @SerialName("weather_condition")
    val weatherCondition: String = "साफ़ मौसम",
    @SerialName("mandi_rates")
    val mandiRates: List<MandiRateItem> = emptyList(),
    @SerialName("civic_alert")
    val civicAlert: String? = null
)
