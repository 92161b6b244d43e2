/*
 * Returns the submissions for an email, or an empty list when the email is blank or the request
 * throws.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.model.CommunityPostItem

suspend fun fetchMySubmissionsBlock(email: String, repository: MelsarioRepository): List<CommunityPostItem> {
    if (email.isBlank()) return emptyList()
    return runCatching { 
        repository.api.getMySubmissions(email).data 
    }.getOrElse { emptyList() }
}
