/*
 * Three composables fill the bodies of the settings cards, each as a ColumnScope extension placed
 * inside a caller's card. Each one reads the current UserSettings from a State holder and sends
 * every tap to SettingsViewModel. Which chip is selected and which switch is checked are always
 * read from that State and never kept locally, so a change shows only once the settings in the
 * State change. The account card picks between a profile row and a sign-in prompt on isLoggedIn.
 * Sign-in builds a Google sign-in intent and hands it to a launcher the caller registered, so the
 * result is handled outside these functions.
 */
package com.melsario.reader.feature.settings

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.melsario.reader.core.auth.GoogleAuthHelper
import com.melsario.reader.core.designsystem.MelsarioNavy
import com.melsario.reader.core.model.FontScalePreset
import com.melsario.reader.core.model.ThemeMode
import com.melsario.reader.core.model.UserSettings

/**
 * Takes the State holder rather than a value and reads settings.value at each use, so a login or
 * logout that replaces the settings makes this body recompose into the other branch. Nothing here
 * reads the launcher's result; this composable only starts the sign-in activity.
 */
@Composable
internal fun ColumnScope.GoogleAccountCardContent(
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

        // Reading settings.value during composition subscribes this body to the State. The photo,
        // name and email fields are read only in the logged-in branch, so they can be null while
        // logged out without affecting the prompt.
        if (settings.value.isLoggedIn) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // isNullOrBlank sends null, empty and whitespace-only URLs to the icon
                    // fallback, so AsyncImage only ever gets a non-blank model. The grey circle is
                    // drawn behind the 42 dp image box.
                    if (!settings.value.userPhotoUrl.isNullOrBlank()) {
                        AsyncImage(
                            model = settings.value.userPhotoUrl,
                            contentDescription = "प्रोफ़ाइल",
                            modifier = Modifier
                                .size(42.dp)
                                .background(Color(0xFFE2E8F0), CircleShape)
                        )
                    } else {
                        // A null contentDescription marks the fallback icon as decorative, so
                        // accessibility services skip it; the name text beside it carries the
                        // meaning.
                        Icon(
                            imageVector = Icons.Default.AccountCircle,
                            contentDescription = null,
                            modifier = Modifier.size(42.dp),
                            tint = MelsarioNavy
                        )
                    }
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The elvis catches only null, so an empty display name renders as an
                        // empty line rather than the fallback word.
                        Text(
                            text = settings.value.userDisplayName ?: "पाठक",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall
                        )
                        // A null email becomes an empty Text, which still keeps its slot under the
                        // name.
                        Text(
                            text = settings.value.userEmail ?: "",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                // Logout is delegated to the view model; this row stays on screen until the
                // settings the State holds report isLoggedIn as false.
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

                // The sign-in client is fetched from GoogleAuthHelper on each tap with the Context
                // passed in, not cached in composition, and its sign-in intent goes straight to
                // the caller's launcher.
                Button(
                    onClick = {
                        val signInClient = GoogleAuthHelper.getGoogleSignInClient(context)
                        googleSignInLauncher.launch(signInClient.signInIntent)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MelsarioNavy)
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

/**
 * Body of the reading card: theme chips, font scale chips and the data saver toggle. It takes the
 * State holder rather than a snapshot, so each pass of the rows reads the current settings.
 */
@Composable
internal fun ColumnScope.ReadingCardContent(
    viewModel: SettingsViewModel,
    settings: State<UserSettings>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "पठन मोड, थीम एवं अक्षर आकार",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "रंग थीम (Day / Sepia / Night)",
            style = MaterialTheme.typography.labelLarge,
        )
        // Chips follow the declaration order of ThemeMode.entries, so reordering the enum reorders
        // them. selected compares with ==, so exactly one chip is highlighted whenever themeMode
        // holds one of the entries. FlowRow moves chips that don't fit the width onto a new line.
        FlowRow(
            modifier = Modifier.padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The label `when` has no else branch, so adding a ThemeMode entry fails to compile
            // until it is given a label here.
            ThemeMode.entries.forEach { theme ->
                FilterChip(
                    selected = settings.value.themeMode == theme,
                    onClick = remember(viewModel, theme) {
                        {
                            // The tapped mode is passed as a value; the chip's highlight moves
                            // only when themeMode in the State changes to it.
                            viewModel.setThemeMode(theme)
                        }
                    },
                    label = {
                        Text(
                            when (theme) {
                                ThemeMode.SYSTEM -> "System"
                                ThemeMode.LIGHT -> "Day"
                                ThemeMode.SEPIA -> "Sepia"
                                ThemeMode.DARK -> "Night"
                            },
                        )
                    },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "हिंदी अक्षर आकार (Font Size)",
            style = MaterialTheme.typography.labelLarge,
        )
        // Font scale chip row: one filter chip per font scale preset.
        FlowRow(
            modifier = Modifier.padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The label `when` has no else branch, so a new FontScalePreset entry needs a label
            // below before this compiles.
            FontScalePreset.entries.forEach { preset ->
                FilterChip(
                    selected = settings.value.fontScalePreset == preset,
                    onClick = remember(viewModel, preset) {
                        {
                            // The click handlers are built through remember keyed on viewModel and
                            // the chip's value, so each chip keeps one handler across
                            // recompositions; it is rebuilt only when the view model instance or
                            // the preset differs.
                            viewModel.setFontScalePreset(preset)
                        }
                    },
                    label = {
                        Text(
                            when (preset) {
                                FontScalePreset.SMALL -> "Sm"
                                FontScalePreset.NORMAL -> "Md"
                                FontScalePreset.LARGE -> "Lg"
                                FontScalePreset.EXTRA_LARGE -> "XL"
                            },
                        )
                    },
                )
            }
        }
        // Separates the two chip groups from the data saver toggle with 12 dp of space on each
        // side.
        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
        // Data saver toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width left after the Switch is measured, so
            // the long Hindi description wraps instead of pushing the switch off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "डेटा सेवर मोड (Low-Data Mode)",
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    "धीमे इंटरनेट पर मोबाइल डेटा बचाने के लिए सूची में चित्र केवल टैप करने पर लोड करें",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The switch has no local checked state: it shows dataSaverEnabled, and a tap only
            // calls the setter with the new value.
            Switch(
                checked = settings.value.dataSaverEnabled,
                onCheckedChange = remember(viewModel) {
                    // The bound reference is remembered per view model instance, so the Switch
                    // gets the same function object across recompositions. It has to match the
                    // Switch's single-Boolean callback, which it receives as the new checked
                    // value.
                    viewModel::setDataSaverEnabled
                },
            )
        }
    }
}

/**
 * Body of the notifications card: breaking news and district push toggles. Each toggle stores the
 * choice and then follows the topic subscription through the view model.
 */
@Composable
internal fun ColumnScope.NotificationsCardContent(
    viewModel: SettingsViewModel,
    settings: State<UserSettings>,
) {
    // Follows the same layout as the data saver row: a weighted text column on the left and a
    // switch on the right, with the switches reading from the State and the taps going to the view
    // model.
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "सूचनाएं (Push Notifications)",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "ब्रेकिंग न्यूज़ अलर्ट",
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    "देश-प्रदेश की बड़ी ख़बरें आते ही सूचना पाएं",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The remembered reference forwards the toggled Boolean straight to setBreakingPush.
            // The switch shows breakingNotificationsEnabled, not the tap itself.
            Switch(
                checked = settings.value.breakingNotificationsEnabled,
                onCheckedChange = remember(viewModel) { viewModel::setBreakingPush },
            )
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "मेरे जिले की ख़बरें",
                    style = MaterialTheme.typography.bodyLarge,
                )
                // With no district chosen, selectedDistrictName is null and the text asks the user
                // to pick one in the local news tab. Otherwise the name is put into the sentence,
                // for example a district named Patna gives "Patna जिले की स्थानीय ख़बरों की सूचना
                // पाएं".
                Text(
                    settings.value.selectedDistrictName?.let { "$it जिले की स्थानीय ख़बरों की सूचना पाएं" }
                        ?: "स्थानीय ख़बरें टैब में अपना जिला चुनें",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Only the description above depends on the district name. This switch stays tappable
            // and shows districtNotificationsEnabled even when no district is set, so
            // setDistrictPush receives taps in that case too.
            Switch(
                checked = settings.value.districtNotificationsEnabled,
                onCheckedChange = remember(viewModel) { viewModel::setDistrictPush },
            )
        }
    }
}
