package com.melsario.reader.feature.settings

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melsario.reader.core.auth.GoogleAuthHelper
import androidx.compose.runtime.Composable

@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    modifier: Modifier = Modifier
) {
    val state = viewModel.settings.collectAsStateWithLifecycle()
    val dialogState = viewModel.pageDialog.collectAsStateWithLifecycle()
    val statusMessage = viewModel.statusMessage.collectAsStateWithLifecycle()
    // remember keeps this flag across recompositions but not across a configuration change, so a
    // pending confirmation is lost on rotation.
    val confirmWipe = remember {
        mutableStateOf(false)
    }

    val context = LocalContext.current
    val signInLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val parsed = GoogleAuthHelper.parseSignInResult(result.data)
            parsed.onSuccess { profile ->
                viewModel.onGoogleLoginSuccess(profile)
            }
        }
    }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The status row is added only for a non-blank message, so the list never gets an empty
        // item.
        if (!statusMessage.value.isNullOrBlank()) {
            item {
                StatusMessageItem(
                    viewModel = viewModel,
                    statusMessage = statusMessage
                )
            }
        }
        item {
            SettingsSectionItem(
                state = state,
                viewModel = viewModel,
                context = context,
                signInLauncher = signInLauncher
            )
        }
        item {
            AccountItem(viewModel, state)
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

    // The flag is cleared before clearAllLocalData runs, so the dialog closes whether or not the
    // wipe succeeds.
    if (confirmWipe.value) {
        AlertDialog(
            onDismissRequest = { confirmWipe.value = false },
            title = { Text("") },
            text = { },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmWipe.value = false
                        viewModel.clearAllLocalData()
                    }
                ) {
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmWipe.value = false }) {
                }
            }
        )
    }

    // Read into a local so the null check smart-casts; a State's value is a getter and cannot be
    // smart-cast.
    val dialog = dialogState.value
    if (dialog != null) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissStaticPage() },
            title = {
                Text(dialog.page?.title ?: "प्रकाशन जानकारी")
            },
            text = {
                when {
                    // Branch order matters: loading wins over error and page, and an error wins
                    // over a page. If none is set, the dialog body stays empty.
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
                            items(blocks.size) { index ->
                                StaticPageBlockItem(blocks, index, context)
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissStaticPage() }) {
                }
            }
        )
    }
}
