/*
 * Serializable user record; when decoding, a missing role falls back to "reader" and a missing
 * photo_url JSON key to a null photoUrl.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthUser(
    val id: Int,
    val name: String,
    val email: String,
    val role: String = "reader",
    @SerialName("photo_url") val photoUrl: String? = null,
)
