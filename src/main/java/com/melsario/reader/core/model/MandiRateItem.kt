/*
 * Holds one crop's market rate from JSON; a missing trend takes the default text.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MandiRateItem(
    @SerialName("crop_name") val cropName: String,
    val price: String,
    val trend: String = "स्थिर"
)
