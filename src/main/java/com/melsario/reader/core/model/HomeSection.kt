/*
 * Pairs one category with its article cards as one home feed section.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.Serializable

/**
 * Neither property has a default, so decoding fails when either key is missing.
 */
@Serializable
data class HomeSection(
    val category: Category,
    val articles: List<ArticleCard>,
)
