/*
 * Holds a decoded submission reply; a missing status defaults to pending.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CommunitySubmitResponse(
    val id: Int,
    val status: String = "pending",
    val message: String = "",
)
