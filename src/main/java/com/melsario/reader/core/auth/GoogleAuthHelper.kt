package com.melsario.reader.core.auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.melsario.reader.core.model.GoogleUserProfile

/**
 * Google Sign-In helper.
 */
object GoogleAuthHelper {

    /**
     * Build a [GoogleSignInClient] configured to request the user's email and profile.
     */
    fun getGoogleSignInClient(context: Context): GoogleSignInClient {
        return GoogleSignIn.getClient(
            context,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build()
        )
    }

    /**
     * Parse the activity result intent and extract the Google user profile.
     *
     * @return [GoogleUserProfile] on success, a failed [Result] on failure.
     */
    fun parseSignInResult(data: Intent?): Result<GoogleUserProfile> {
        // Any exception thrown below, including the ApiException from getResult, becomes a failed
        // Result instead of propagating to the caller.
        return runCatching {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // Throws an ApiException when the sign-in task failed or was cancelled, so a profile
            // is only built for a completed sign-in.
            val account = task.getResult(ApiException::class.java)
            // A missing email becomes an empty string and a missing display name gets a fixed
            // fallback; the photo URL and ID token stay null when absent.
            GoogleUserProfile(
                email = account.email ?: "",
                displayName = account.displayName ?: "पाठक",
                photoUrl = account.photoUrl?.toString(),
                idToken = account.idToken
            )
        }
    }
}
