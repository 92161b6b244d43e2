package com.melsario.reader.feature.settings

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.melsario.reader.core.auth.GoogleAuthHelper
import com.melsario.reader.core.designsystem.melsarioNavy
import com.melsario.reader.core.model.UserSettings

/**
 * Runs as a ColumnScope extension, so it must be called inside a Column. It shows either the
 * signed-in profile row or the sign-in prompt, picked from the current settings.
 */
@Composable
internal fun ColumnScope.SettingsCardContent(
    settings: State<UserSettings>,
    viewModel: SettingsViewModel,
    context: Context,
    googleSignInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "गूगल प्रोफ़ाइल (Google Account)",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )

        // Reading settings.value inside composition means any change to the login state recomposes
        // this and swaps branches.
        if (settings.value.isLoggedIn) {
            // SpaceBetween pushes the logout button to the trailing edge, away from the avatar and
            // name.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null or blank photo URL falls back to the tinted account icon. The grey
                    // circle behind the image shows until it loads.
                    if (!settings.value.userPhotoUrl.isNullOrBlank()) {
                        AsyncImage(
                            model = settings.value.userPhotoUrl,
                            contentDescription = "प्रोफ़ाइल",
                            modifier = Modifier
                                .size(42.dp)
                                .background(Color(0xFFE2E8F0), CircleShape)
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.AccountCircle,
                            contentDescription = null,
                            modifier = Modifier.size(42.dp),
                            tint = melsarioNavy
                        )
                    }
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // A missing display name shows a generic fallback label. A missing email
                        // becomes empty text rather than a placeholder.
                        Text(
                            text = settings.value.userDisplayName ?: "पाठक",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall
                        )
                        Text(
                            text = settings.value.userEmail ?: "",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                // Logout goes through the view model. The UI switches to the sign-in prompt only
                // once isLoggedIn changes in settings.
                OutlinedButton(
                    onClick = { viewModel.logoutGoogle() },
                    shape = RoundedCornerShape(6.dp)
                ) {
                    Text(
                        text = "विदा लें",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "लॉगिन करने से आपकी सहेजी गई खबरें और व्यक्तिगत प्राथमिकताएं सुरक्षित रहेंगी। (लॉगिन वैकल्पिक है, आप बिना लॉगिन के भी सभी खबरें पढ़ सकते हैं)",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                // A fresh sign-in client is built on every tap from the passed context, and its
                // intent goes to the caller's launcher, so the sign-in result is handled wherever
                // that launcher was registered, not here.
                Button(
                    onClick = {
                        val signInClient = GoogleAuthHelper.getGoogleSignInClient(context)
                        googleSignInLauncher.launch(signInClient.signInIntent)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = melsarioNavy)
                ) {
                    Text(
                        text = "गूगल से लॉगिन करें",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
