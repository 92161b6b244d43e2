/*
 * Holds one decoded fact-check entry; absent optional fields fall back to Hindi text, and
 * createdAt stays null.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FactCheckItem(
    val id: Int,
    val claim: String,
    val claimant: String = "सोशल मीडिया दावा",
    val verdict: String = "सच",
    val summary: String = "",
    @SerialName("checked_by_name") val checkedByName: String = "फैक्ट-चेक डेस्क",
    @SerialName("created_at") val createdAt: String? = null,
)
