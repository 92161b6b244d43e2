/*
 * Posts a neighbour's answer to a community question through the repository, then shows the
 * outcome in a toast and runs the caller's callback only on success.
 */
package com.melsario.reader.feature.neighbourly

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.model.CommunityPostItem
import com.melsario.reader.core.model.UserSettings

internal suspend fun submitAnswer(
    repository: MelsarioRepository,
    questionItem: CommunityPostItem,
    settings: UserSettings,
    answerText: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    context: Context,
    onSubmitted: () -> Unit
) {
    // The answer is trimmed. A missing district name or author name falls back to a Hindi
    // placeholder, and a missing email becomes empty.
    val result = repository.submitNeighbourlyAnswer(
        questionId = questionItem.id,
        text = answerText.value.trim(),
        districtCode = settings.selectedDistrictCode,
        districtName = settings.selectedDistrictName ?: "मेरा ज़िला",
        authorName = settings.userDisplayName ?: "पड़ोसी",
        authorEmail = settings.userEmail ?: ""
    )
    // The busy flag is cleared before either outcome is handled, so it ends on success and failure
    // alike.
    isSubmitting.value = false
    // On failure the exception message is shown, or a Hindi fallback when it is null, and
    // onSubmitted is not called.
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
