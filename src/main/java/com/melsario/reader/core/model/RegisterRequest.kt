/*
 * Serializable holder of a name, email and password as one JSON object.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String
)
