/*
 * Sends a new neighbourhood question through the repository, with its details, topic and tehsil,
 * then reports the result in a toast and runs the callback only on success.
 */
package com.melsario.reader.feature.neighbourly

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.model.UserSettings

internal suspend fun submitQuestion(
    repository: MelsarioRepository,
    settings: UserSettings,
    questionText: MutableState<String>,
    detailsText: MutableState<String>,
    topicText: MutableState<String>,
    tehsilText: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    context: Context,
    onSubmitted: () -> Unit
) {
    // Question, details and tehsil are trimmed, but the topic is passed unchanged. Null name
    // fields fall back to Hindi placeholders, and the author placeholder here differs from the
    // answer flow's.
    val result = repository.submitNeighbourlyQuestion(
        question = questionText.value.trim(),
        details = detailsText.value.trim(),
        topic = topicText.value,
        districtCode = settings.selectedDistrictCode,
        districtName = settings.selectedDistrictName ?: "मेरा ज़िला",
        tehsil = tehsilText.value.trim(),
        authorName = settings.userDisplayName ?: "नागरिक",
        authorEmail = settings.userEmail ?: ""
    )
    // Reset before the result is inspected, so a failed request also releases the busy state.
    isSubmitting.value = false
    // On success the server's message shows for the long duration; errors show briefly with a
    // fallback text.
    result.fold(
        onSuccess = { response ->
            Toast.makeText(context, response.message, Toast.LENGTH_LONG).show()
            onSubmitted()
        },
        onFailure = { e ->
            Toast.makeText(context, e.message ?: "त्रुटि हुई", Toast.LENGTH_SHORT).show()
        }
    )
}
