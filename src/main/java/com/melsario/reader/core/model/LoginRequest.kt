/*
 * Pairs an email and password so they serialize together as one object.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String
)
