package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * App configuration from the server. An installed version code below min_version_code must update.
 */
@Serializable
data class AppConfigPayload(
    @SerialName("min_version_code") val minVersionCode: Int = 0,
)
