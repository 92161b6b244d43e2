/*
 * Logs in or registers depending on the selected tab, and reports the result through Compose
 * state: the loading flag is cleared, success shows a toast and calls the callback, and failure
 * writes the error text.
 */
package com.melsario.reader.feature.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melsario.reader.core.data.MelsarioRepository

internal suspend fun submitAuth(
    repository: MelsarioRepository,
    selectedTab: MutableIntState,
    email: MutableState<String>,
    password: MutableState<String>,
    name: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context,
    onLoginSuccess: () -> Unit,
    errorMessage: MutableState<String>
) {
    // Index 0 logs in, and any other index registers. Name and email are trimmed, but the password
    // is sent exactly as typed.
    val result = if (selectedTab.intValue == 0) {
        // Login
        repository.login(email.value.trim(), password.value)
    } else {
        // Register
        repository.register(name.value.trim(), email.value.trim(), password.value)
    }

    isLoading.value = false
    result
        .onSuccess {
            Toast.makeText(context, "सफलतापूर्वक लॉगिन हुआ!", Toast.LENGTH_SHORT).show()
            onLoginSuccess()
        }
        .onFailure { error ->
            errorMessage.value = error.message ?: "अनुरोध पूरा नहीं हो सका।"
        }
}
