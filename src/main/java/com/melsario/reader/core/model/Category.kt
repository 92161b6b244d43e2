/*
 * Decodes one category record with kotlinx.serialization, mapping snake_case keys onto the
 * properties.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent name_en decodes as empty and an absent sort_order as zero; id, name_hi and slug must
 * be present.
 */
@Serializable
data class Category(
    val id: Int,
    @SerialName("name_hi") val nameHi: String,
    @SerialName("name_en") val nameEn: String = "",
    val slug: String,
    @SerialName("sort_order") val sortOrder: Int = 0,
)
