/*
 * Robolectric tests of MelsarioMessagingService's notification rules, of notification taps and App
 * Link intents opening an article, and of the forced-update dialog. A stub news server is started
 * once per class. An empty Compose rule is used because each test launches its own MainActivity
 * through ActivityScenario with the intent under test. push() feeds data messages straight to a
 * service created by Robolectric and reads the notifications it posts from the shadow
 * NotificationManager. waitForArticle tells the article screen from home by checking that the
 * "मुख्य पृष्ठ" bottom-bar label is gone while the Indore metro title is shown.
 */
package com.melsario.reader.push

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.melsario.reader.BuildConfig
import com.melsario.reader.MainActivity
import com.melsario.reader.push.MelsarioMessagingService.Companion.CHANNEL_BREAKING
import com.melsario.reader.push.MelsarioMessagingService.Companion.CHANNEL_DISTRICT
import com.melsario.reader.push.MelsarioMessagingService.Companion.EXTRA_PUSH_ARTICLE_ID
import com.melsario.reader.startStubServer
import com.melsario.reader.waitForText
import com.melsario.stubs.newsapi.StubNewsServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushAppLinkUpdateTest {
    // v2 rule: effects resume on the main thread (StandardTestDispatcher), as on a device.
    @get:Rule val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy, so one service instance is built on first use in each test and shared by all its
     * pushes.
     */
    private val service by lazy { Robolectric.setupService(MelsarioMessagingService::class.java) }
    /**
     * Shadow of the service's NotificationManager, whose posted notifications the asserts count
     * and look up by id.
     */
    private val notifications by lazy { shadowOf(service.getSystemService(NotificationManager::class.java)) }
    /**
     * Builds a data-only RemoteMessage and calls onMessageReceived directly, without going through
     * FCM. The builder requires a destination, hence "x@fcm".
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("x@fcm").setData(mapOf(*data)).build())
    /**
     * setClass changes the Intent passed in, keeping its action, data and extras, so view intents
     * still launch MainActivity.
     */
    private fun launch(intent: Intent) = ActivityScenario.launch<MainActivity>(intent.setClass(app, MainActivity::class.java))
    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    /**
     * fetchSemanticsNodes returns a list without asserting, so this can be polled inside
     * waitUntil.
     */
    private fun bottomBarShown() = compose.onAllNodesWithText("मुख्य पृष्ठ").fetchSemanticsNodes().isNotEmpty()
    /** The article screen hides the bars; the title then can only be the article's own. */
    private fun waitForArticle() = compose.waitUntil(15_000) {
        !bottomBarShown() && compose.onAllNodesWithText(INDORE_METRO).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun pushChannelLeadLineAndDropRules() {
        // Without POST_NOTIFICATIONS granted, the push posts nothing.
        push("article_id" to "101", "title" to "बिना अनुमति")
        assertEquals(0, notifications.size())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A missing id, a non-positive or non-numeric id, and a blank title are each dropped even
        // with permission granted.
        push("title" to "बिना आईडी")
        listOf("0", "-4", "abc").forEach { push("article_id" to it, "title" to "गलत आईडी") }
        push("article_id" to "101", "title" to "  ")
        assertEquals(0, notifications.size())

        // Channel and title follow the data. A category without a district gives the breaking
        // channel and "ब्रेकिंग · <category>". A district name gives the district channel and
        // "स्थानीय समाचार · <district>". type local_article without a district gives the district
        // channel with the generic line. Anything else gets the breaking channel with the generic
        // line.
        push("article_id" to "102", "title" to "बजट सत्र", "category_name" to "देश")
        push("article_id" to "101", "title" to "सिंहस्थ", "category_name" to "देश", "district_name" to "उज्जैन")
        push("article_id" to "103", "title" to "मेट्रो", "type" to "local_article")
        push("article_id" to "104", "title" to "रणजी")
        listOf(
            102 to (CHANNEL_BREAKING to "ब्रेकिंग · देश"),
            101 to (CHANNEL_DISTRICT to "स्थानीय समाचार · उज्जैन"),
            103 to (CHANNEL_DISTRICT to "प्रकाशन ब्रेकिंग न्यूज़"),
            104 to (CHANNEL_BREAKING to "प्रकाशन ब्रेकिंग न्यूज़"),
        ).forEach { (id, expected) ->
            val n = notifications.getNotification(id)
            // Notifications are posted with the article id as their id, and the title is read from
            // the extras key "android.title".
            assertEquals(expected, n.channelId to n.extras.getCharSequence("android.title").toString())
        }
    }

    @Test fun tappingPushOpensArticleOnStartAndWhileRunning() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        push("article_id" to "103", "title" to INDORE_METRO, "district_name" to "इंदौर")
        // savedIntent is the Intent wrapped in the notification's PendingIntent, which is what a
        // tap would deliver.
        val tap = shadowOf(notifications.getNotification(103).contentIntent).savedIntent
        assertEquals(103, tap.getIntExtra(EXTRA_PUSH_ARTICLE_ID, 0))
        // Copies are launched because launch() changes the Intent it is given, which would alter
        // tap for the next use. This first launch is a cold start.
        launch(Intent(tap)).use { waitForArticle() }
        launch(Intent()).use { scenario ->
            compose.waitForText("संसद का बजट सत्र आज से", substring = true)
            // Delivers the tap to the already running activity through onNewIntent, after home has
            // loaded.
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(tap)) }
            waitForArticle()
        }
    }

    @Test fun appLinksResolveThroughServerAndOpenArticle() {
        // Both link forms the app accepts, the dated .html path and /article/slug, are resolved
        // through the server to the same article.
        listOf("/2025/03/indore-metro-trial.html", "/article/indore-metro-trial").forEach { path ->
            launch(view("https://newsreader.example$path")).use { scenario ->
                waitForArticle()
                // Recreation keeps the one article on the back stack: Back returns home.
                scenario.recreate()
                // The resolve call runs on a real IO thread, which the Compose idling does not
                // wait for, so a fixed pause gives it time.
                Thread.sleep(1500) // the resolve call runs on a real IO thread
                waitForArticle()
                // Back from the article should land on home, which shows the bottom bar again.
                Espresso.pressBackUnconditionally()
                compose.waitUntil(15_000) { bottomBarShown() }
            }
        }
    }

    @Test fun foreignOrUnresolvableLinksStayHomeWithoutUpdateDialog() {
        // A different host, and a known host with an unknown slug, both leave the app on home.
        listOf("https://other.example/article/indore-metro-trial", "https://newsreader.example/article/no-such-story").forEach { url ->
            launch(view(url)).use {
                compose.waitForText("संसद का बजट सत्र आज से", substring = true)
                Thread.sleep(1500) // the resolve call runs on a real IO thread
                compose.waitForIdle()
                assertTrue(bottomBarShown())
                assertTrue(compose.onAllNodesWithText("नया संस्करण उपलब्ध है").fetchSemanticsNodes().isEmpty())
            }
        }
    }

    @Test fun forcedUpdateDialogBlocksAndOpensStore() {
        // Seed data plus an app_config whose min_version_code is one above this build's, which
        // makes the running app out of date.
        val data = JsonObject(StubNewsServer.loadData() + ("app_config" to buildJsonObject { put("min_version_code", BuildConfig.VERSION_CODE + 1) }))
        val newer = startStubServer(data)
        try {
            launch(Intent()).use { scenario ->
                compose.waitForText("नया संस्करण उपलब्ध है")
                // Back does not dismiss the update dialog.
                Espresso.pressBackUnconditionally()
                compose.onNodeWithText("अपडेट करें").performClick()
                scenario.onActivity {
                    // The update button starts an activity for the Play Store page of this
                    // package.
                    assertEquals("https://play.google.com/store/apps/details?id=com.melsario.reader",
                        shadowOf(it).nextStartedActivity.dataString)
                }
                compose.onNodeWithText("नया संस्करण उपलब्ध है").assertExists()
            }
        } finally {
            newer.stop()
            // Points the melsario.api.base_url property back at the class's server, so later tests
            // no longer reach the stopped one.
            System.setProperty("melsario.api.base_url", server.baseUrl)
        }
    }

    companion object {
        private const val INDORE_METRO = "इंदौर में मेट्रो का ट्रायल रन सफल"
        private lateinit var server: StubNewsServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubServer() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
