/*
 * Holds a run of text with separate style flags and an optional link; flags default to off and the
 * link to null.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.Serializable

@Serializable
data class InlineSpan(
    val text: String,
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val highlight: Boolean = false,
    val link: String? = null,
)
