/*
 * Builds a fixed local utility panel for the given district: weather, mandi rates for four crops
 * and a civic alert.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.model.LocalUtilityPayload
import com.melsario.reader.core.model.MandiRateItem

/**
 * Every field is fixed except districtName. A null or blank name falls back to a state-wide label.
 */
fun sampleLocalUtility(districtName: String?): LocalUtilityPayload {
    // Whitespace-only text counts as blank, so "  " also gets the state-wide label rather than an
    // empty heading.
    val safeDistrictName = districtName?.takeIf { it.isNotBlank() } ?: "मध्य प्रदेश"
    return LocalUtilityPayload(
                districtName = safeDistrictName,
                weatherTemp = "28°C",
                weatherCondition = "मौसम साफ़",
                mandiRates = listOf(
                    MandiRateItem(cropName = "गेहूं", price = "₹2,450/क्विं.", trend = "तेज"),
                    MandiRateItem(cropName = "सोयाबीन", price = "₹4,620/क्विं.", trend = "स्थिर"),
                    MandiRateItem(cropName = "चना", price = "₹5,850/क्विं.", trend = "तेज"),
                    MandiRateItem(cropName = "सरसों", price = "₹5,200/क्विं.", trend = "मंदा")
                ),
                civicAlert = "सूचना: कल सुबह 10 से 12 बजे तक मुख्य विद्युत लाइन के संधारण कार्य के कारण आपूर्ति प्रभावित रहेगी।"
            )
}
