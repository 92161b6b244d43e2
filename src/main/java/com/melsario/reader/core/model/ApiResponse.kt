package com.melsario.reader.core.model

import kotlinx.serialization.Serializable

/**
 * Wraps responses as `{ "data": ..., "meta": { ... } }`; `meta` is optional.
 */
@Serializable
data class ApiResponse<T>(
    val data: T,
    val meta: ApiMeta? = null,
)
