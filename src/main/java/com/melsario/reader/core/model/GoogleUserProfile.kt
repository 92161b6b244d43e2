package com.melsario.reader.core.model

/**
 * The Google account handed back by the sign-in flow. The photo URL and ID token are null when
 * the account has none.
 */
data class GoogleUserProfile(
    val email: String,
    val displayName: String,
    val photoUrl: String?,
    val idToken: String?,
)
