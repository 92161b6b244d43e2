package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of the Google sign-in exchange: the account's profile and its ID token.
 */
@Serializable
data class GoogleAuthRequest(
    val email: String,
    val name: String,
    @SerialName("photo_url") val photoUrl: String? = null,
    @SerialName("id_token") val idToken: String,
)
