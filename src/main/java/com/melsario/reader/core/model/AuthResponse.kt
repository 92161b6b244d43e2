/*
 * Holds an auth token and its user; message is optional when deserializing.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String,
    val user: AuthUser,
    val message: String = ""
)
