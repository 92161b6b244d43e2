/*
 * Builds the settings screen as one scrolling list of cards, fed by three flows from
 * SettingsViewModel (settings, the static page dialog and a status message) that are collected
 * with the lifecycle and handed down as State holders. Google sign-in runs in two steps: the
 * activity result is parsed and the profile is given to the view model, and then a server login is
 * launched in a coroutine. That login's progress and error live in local state that
 * GoogleAccountItem reads. Two dialogs sit outside the list. One is a wipe confirmation, raised by
 * a flag that WipeDataItem sets. The other is a static page dialog that AboutItem opens through
 * openStaticPage and that closes through dismissStaticPage.
 */
package com.melsario.reader.feature.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melsario.reader.core.auth.GoogleAuthHelper
import com.melsario.reader.core.designsystem.ContentBlockItem
import com.melsario.reader.core.model.ContentBlock
import com.melsario.reader.core.model.UserSettings
import com.melsario.reader.core.security.SafeUrlValidator
import com.melsario.reader.feature.auth.EmailAuthForm
import com.melsario.reader.feature.auth.googleSignInLogin
import androidx.compose.runtime.Composable
import kotlinx.coroutines.launch

/**
 * Lays out the list items and both dialogs; onOpenBookmarks defaults to an empty lambda, so the
 * bookmarks button does nothing unless the caller supplies one.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    modifier: Modifier = Modifier,
    onOpenBookmarks: () -> Unit = {},
) {
    // The State holders themselves, not their values, are passed to the items, so each item reads
    // the value where it is drawn.
    val state = viewModel.settings.collectAsStateWithLifecycle()
    val dialogState = viewModel.pageDialog.collectAsStateWithLifecycle()
    val statusMessage = viewModel.statusMessage.collectAsStateWithLifecycle()
    // Held with remember only, so the flag and an open confirmation dialog are lost if the
    // activity is recreated.
    val confirmWipe = remember {
        mutableStateOf(false)
    }

    val context = LocalContext.current
    // This scope is cancelled when SettingsScreen leaves composition, and the server login
    // launched from it is cancelled with it.
    val scope = rememberCoroutineScope()
    // Server side of the Google sign-in: its progress and the server's error text.
    val googleLoading = remember { mutableStateOf(false) }
    val googleError = remember { mutableStateOf("") }
    val signInLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val parsed = GoogleAuthHelper.parseSignInResult(result.data)
            // A failure with a null message falls back to a fixed Hindi error text.
            parsed.onSuccess { profile ->
                viewModel.onGoogleLoginSuccess(profile)
                // The profile shows at once; the server session (token) follows.
                googleLoading.value = true
                scope.launch {
                    // Both state holders are handed to googleSignInLogin, so what it writes into
                    // them shows under the Google card; the lambda it receives clears the error
                    // text when it is called.
                    googleSignInLogin(viewModel.repository, profile, googleLoading, context, { googleError.value = "" }, googleError)
                }
            }.onFailure { googleError.value = it.message ?: "गूगल लॉगिन में त्रुटि हुई।" }
        }
    }
    // Items run in a fixed order: status, Google, email account, bookmarks, preferences, wipe and
    // about, with 16 dp of padding and spacing.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // A null, empty or whitespace-only message drops the status card entirely instead of
        // showing an empty one.
        if (!statusMessage.value.isNullOrBlank()) {
            item {
                StatusMessageItem(
                    viewModel = viewModel,
                    statusMessage = statusMessage
                )
            }
        }
        item {
            GoogleAccountItem(
                state = state,
                viewModel = viewModel,
                context = context,
                signInLauncher = signInLauncher,
                googleLoading = googleLoading,
                googleError = googleError
            )
        }
        item {
            AccountItem(viewModel, state)
        }
        item {
            SettingsCard {
                TextButton(onClick = onOpenBookmarks) { Text("सहेजी गई खबरें") }
            }
        }
        item {
            PreferencesItem(
                viewModel = viewModel,
                state = state
            )
        }
        item {
            WipeDataItem(confirmWipe)
        }
        item {
            AboutItem(viewModel)
        }
    }

    // Only the confirm button reaches clearAllLocalData; tapping outside, pressing back or
    // pressing cancel just lowers the flag. Confirm lowers the flag before it starts the wipe.
    if (confirmWipe.value) {
        AlertDialog(
            onDismissRequest = { confirmWipe.value = false },
            title = { Text("सारा स्थानीय डेटा मिटाएं?") },
            text = { Text("सहेजी गई खबरें, ऑफ़लाइन चित्र, खोज इतिहास, लॉगिन और सभी सेटिंग्स इस डिवाइस से हटा दी जाएंगी। यह क्रिया वापस नहीं ली जा सकती।") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmWipe.value = false
                        viewModel.clearAllLocalData()
                    }
                ) {
                    Text("हाँ, मिटाएं", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmWipe.value = false }) {
                    Text("रद्द करें")
                }
            }
        )
    }

    // The value is read once into a local val so that the null checks below smart-cast dialog,
    // dialog.error and dialog.page to non-null.
    val dialog = dialogState.value
    if (dialog != null) {
        // The title uses the page title once a page has loaded, and otherwise shows the fixed
        // heading, including while loading and on error.
        AlertDialog(
            onDismissRequest = { viewModel.dismissStaticPage() },
            title = {
                Text(dialog.page?.title ?: "प्रकाशन जानकारी")
            },
            text = {
                when {
                    // Branch order matters: loading wins over error, and error wins over page, so
                    // a loading dialog that still holds a page shows only the spinner. If none of
                    // the three holds, the text slot stays empty.
                    dialog.isLoading -> {
                        CircularProgressIndicator()
                    }

                    dialog.error != null -> {
                        Text(dialog.error)
                    }

                    dialog.page != null -> {
                        val blocks = dialog.page.blocks
                        LazyColumn(
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // An empty block list renders nothing; the index range from
                            // items(blocks.size) keeps each blocks[index] lookup in bounds.
                            items(blocks.size) { index ->
                                StaticPageBlockItem(blocks, index, context)
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissStaticPage() }) {
                    Text("बंद करें")
                }
            }
        )
    }
}

/** The settings cards share 6 dp corners and a 1 dp outline border on the theme surface. */
@Composable
private fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // The content lambda goes straight into Card's ColumnScope, so children stack vertically with
    // no padding of their own, and each caller adds its own.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(6.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        content = content
    )
}

@Composable
private fun StatusMessageItem(viewModel: SettingsViewModel, statusMessage: State<String?>) {
    SettingsCard {
        // The text takes the remaining width through weight(1f), so the button stays at the right
        // edge and long messages wrap.
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = statusMessage.value.orEmpty(),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )
            // If clearing leaves the message null or blank, the check in SettingsScreen removes
            // this card on the next recomposition.
            TextButton(onClick = { viewModel.clearStatusMessage() }) {
                Text("ठीक है")
            }
        }
    }
}

/** Google account card; below it, the server sign-in's progress and error. */
@Composable
private fun GoogleAccountItem(
    state: State<UserSettings>,
    viewModel: SettingsViewModel,
    context: Context,
    signInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    googleLoading: State<Boolean>,
    googleError: State<String>
) {
    SettingsCard {
        GoogleAccountCardContent(state, viewModel, context, signInLauncher)
        // The progress bar and error sit inside the same card, below the account content.
        if (googleLoading.value) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
        }
        // The empty string written by the login's clearing lambda hides this text.
        if (googleError.value.isNotBlank()) {
            Text(
                text = googleError.value,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** Email account card: the login / register form while signed out, the session once signed in. */
@Composable
private fun AccountItem(viewModel: SettingsViewModel, state: State<UserSettings>) {
    SettingsCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "ईमेल खाता (Email Account)",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            if (state.value.isLoggedIn) {
                // A null display name falls back to a generic reader word, and a null email shows
                // as empty inside the parentheses.
                Text(
                    text = "आप ${state.value.userDisplayName ?: "पाठक"} (${state.value.userEmail.orEmpty()}) के रूप में लॉगिन हैं।",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                // A stale status line (e.g. the last sign-out) is cleared once the login succeeds.
                EmailAuthForm(
                    repository = viewModel.repository,
                    onLoginSuccess = viewModel::clearStatusMessage
                )
            }
        }
    }
}

/**
 * The reading card (font scale chips and data saver toggle) and the notifications card (breaking
 * news and district push toggles). Both bodies receive the State holder, not its value, so the
 * chips and toggles read the current settings inside the body where they are drawn. The 6 dp
 * corners and 1 dp outline border are shared through SettingsCard, so the cards keep matching.
 */
@Composable
private fun PreferencesItem(viewModel: SettingsViewModel, state: State<UserSettings>) {
    // Both cards share one list item and scroll together; the 16 dp gap matches the outer list
    // spacing, so they look like separate items.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SettingsCard {
            ReadingCardContent(viewModel, state)
        }
        SettingsCard {
            NotificationsCardContent(viewModel, state)
        }
    }
}

@Composable
private fun WipeDataItem(confirmWipe: MutableState<Boolean>) {
    // Takes the MutableState owned by SettingsScreen so that the button can raise the flag that
    // shows the dialog there.
    SettingsCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "डेटा एवं गोपनीयता",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "इस डिवाइस पर सहेजी गई खबरें, कैश, खोज इतिहास और सेटिंग्स एक साथ मिटाएं।",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Only asks for confirmation; the wipe itself runs from the dialog.
            OutlinedButton(
                onClick = { confirmWipe.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(6.dp)
            ) {
                Text("सारा स्थानीय डेटा मिटाएं", color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

@Composable
private fun AboutItem(viewModel: SettingsViewModel) {
    SettingsCard {
        Column(modifier = Modifier.padding(vertical = 8.dp)) {
            // Each of the three buttons below calls openStaticPage with its key; the outcome
            // arrives through pageDialog and is drawn by the dialog in SettingsScreen.
            Text(
                text = "प्रकाशन जानकारी",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            // The keys are the server's static page keys.
            listOf(
                "about" to "हमारे बारे में",
                "privacy" to "गोपनीयता नीति",
                "terms" to "उपयोग की शर्तें"
            ).forEach { (key, label) ->
                TextButton(
                    onClick = { viewModel.openStaticPage(key) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
                ) {
                    // Filling the button's width makes the label start-aligned instead of centered
                    // by TextButton.
                    Text(label, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

@Composable
private fun StaticPageBlockItem(blocks: List<ContentBlock>, index: Int, context: Context) {
    // Links inside page blocks open in a custom tab through SafeUrlValidator, using the screen's
    // context.
    ContentBlockItem(
        block = blocks[index],
        onLinkClick = { url -> SafeUrlValidator.openInCustomTab(context, url) }
    )
}
