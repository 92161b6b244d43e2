/*
 * Sends a Google profile to the repository's Google auth call and clears the loading flag. It then
 * either shows a short toast with the display name and runs the success callback, or stores the
 * failure message in the error state.
 */
package com.melsario.reader.feature.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.model.GoogleUserProfile

internal suspend fun googleSignInLogin(
    repository: MelsarioRepository,
    profile: GoogleUserProfile,
    isLoading: MutableState<Boolean>,
    context: Context,
    onLoginSuccess: () -> Unit,
    errorMessage: MutableState<String>
) {
    // A null idToken is passed as an empty string, not left out.
    val authRes = repository.authGoogle(
        profile.email,
        profile.displayName,
        profile.photoUrl,
        profile.idToken.orEmpty()
    )
    
    isLoading.value = false
    authRes
        .onSuccess {
            Toast.makeText(context, "स्वागत है, ${profile.displayName}!", Toast.LENGTH_SHORT).show()
            onLoginSuccess()
        }
        .onFailure { err ->
            errorMessage.value = err.message ?: "गूगल लॉगिन में त्रुटि हुई।"
        }
}
