package com.melsario.reader

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.data.UserSettingsDataStore
import com.melsario.reader.core.designsystem.MelsarioTheme
import com.melsario.reader.core.model.UserSettings
import com.melsario.reader.core.security.SafeUrlValidator
import com.melsario.reader.push.TopicSubscriptionManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : ComponentActivity() {

    @Inject lateinit var repository: MelsarioRepository
    @Inject lateinit var settingsDataStore: UserSettingsDataStore
    @Inject lateinit var topicSubscriptionManager: TopicSubscriptionManager

    /**
     * Held outside setContent so that onCreate, before composition starts, and onNewIntent, later,
     * can both set values that MainContent reads.
     */
    private val pendingArticleIdState = mutableStateOf<Int?>(null)
    private val pendingAppLinkPathState = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Handle cold-start intent (push notification tap OR App Link)
        handleIncomingIntent(intent)

        setContent {
            // The settings start as UserSettings(true) until the data store emits its first stored
            // value.
            val settings by settingsDataStore.settingsFlow.collectAsStateWithLifecycle(
                initialValue = UserSettings(true)
            )
            var forceUpdateRequired by remember { mutableStateOf(false) }

            // Settings observation on startup
            LaunchedEffect(Unit) {
                topicSubscriptionManager.syncWithSettings(settings)
                forceUpdateRequired = repository.isForceUpdateRequired()
            }

            MelsarioTheme(
                settings.themeMode,
                settings.fontScalePreset,
                settings.dataSaverEnabled
            ) {
                MainContent(
                    settings = settings,
                    forceUpdateRequired = forceUpdateRequired,
                    pendingArticleIdState = pendingArticleIdState,
                    pendingAppLinkPathState = pendingAppLinkPathState,
                    // A failed lookup yields null instead of throwing
                    resolveAppLinkPath = { path -> repository.resolveAppLinkPath(path).getOrNull() },
                    onCompleteOnboarding = {
                        settingsDataStore.setOnboardingCompleted(true)
                    }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIncomingIntent(intent)
    }

    private fun handleIncomingIntent(intent: Intent?) {
        if (intent == null) return

        // Push notification tap
        val articleId = intent.getIntExtra("extra_push_article_id", 0)
        // A missing extra reads as 0, so only positive ids count. A push id is handled first, so
        // an App Link in the same intent is ignored.
        if (articleId > 0) {
            pendingArticleIdState.value = articleId
            // The extra is removed so that handling this intent again, as onCreate does after
            // recreation, does not reopen the same article.
            intent.removeExtra("extra_push_article_id")
            return
        }

        // App Link intent
        if (intent.action == Intent.ACTION_VIEW) {
            val path = SafeUrlValidator.extractValidatedAppLinkPath(
                intent.data,
                "newsreader.example"
            )
            // A null path leaves any earlier pending path in place.
            if (path != null) pendingAppLinkPathState.value = path
        }
    }
}
