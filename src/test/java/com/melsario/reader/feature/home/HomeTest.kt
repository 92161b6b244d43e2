/*
 * Robolectric tests of the home feed. Each test launches MainActivity through ActivityScenario,
 * and most run with a stub news server scoped by withServer. One test follows the feed into local
 * news, fact-checks, most-read and a paged sports tab. Another checks that a second launch without
 * a server shows the cached feed under an offline notice, and that retry refreshes it. Further
 * tests check that pinning a category moves it first and stores its slug in settings, and that the
 * audio bulletin reads headlines with banner controls. Text-to-speech runs on Robolectric's shadow
 * engine, whose progress callbacks the test fires itself.
 */
package com.melsario.reader.feature.home

import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyIsDefined
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melsario.reader.MainActivity
import com.melsario.reader.startStubServer
import com.melsario.reader.waitForText
import com.melsario.stubs.newsapi.StubNewsServer
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    /**
     * The rule launches no activity, so each test launches MainActivity itself once the server it
     * needs is up.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs the block against a server that serves the given data, and stops the server afterwards
     * even when the block throws.
     */
    private fun <T> withServer(data: JsonObject = StubNewsServer.loadData(), block: (StubNewsServer) -> T): T =
        startStubServer(data).let { s -> try { block(s) } finally { s.stop() } }

    /**
     * The feed is the node that both accepts scroll-to-key and scrolls vertically, which tells it
     * apart from horizontal rows.
     */
    private fun feed() = compose.onNode(hasScrollToKeyAction() and keyIsDefined(VerticalScrollAxisRange))

    @Test
    fun forYouFeedOpensLocalTabsAndArticles() = withServer(withExtraSportsStories()) {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText(LEAD, substring = true)
            compose.onNodeWithText(TICKER).assertIsDisplayed()
            compose.onNodeWithText("वीडियो रील्स").assertIsDisplayed()
            // Utility bar → local news, and back.
            compose.onNodeWithText("की खबरें", substring = true).performClick()
            compose.waitForText("स्थानीय खबरें")
            Espresso.pressBack()
            compose.waitForText(LEAD, substring = true)
            // Scrolls the feed by item key to the fact-check section header.
            feed().performScrollToKey("fact_checks_header")
            compose.onNodeWithText("दावा: 500 रुपये के नोट बंद होने वाले हैं").assertIsDisplayed()
            feed().performScrollToKey("most_read_header")
            // The first see-all link after the most-read header opens the trending list, and the
            // home tab then returns to the feed.
            compose.onAllNodesWithText("सभी ➔").onFirst().performClick()
            compose.waitForText("#1 ट्रेंडिंग रिपोर्ट")
            compose.onAllNodesWithText("मुख्य पृष्ठ").onFirst().performClick()
            feed().performScrollToKey("sec_head_khel")
            compose.onAllNodesWithText("सभी देखें ›").onFirst().performClick()
            // The sports tab pages through the 42 sports stories as the list scrolls.
            compose.waitForText("भोपाल में राष्ट्रीय हॉकी", substring = true)
            // Scrolling to index 42 fails until the list holds that many items, which needs
            // further pages to load. The wait therefore retries the scroll for up to ten seconds.
            feed().performScrollToIndex(25)
            compose.waitUntil(10_000) { runCatching { feed().performScrollToIndex(42) }.isSuccess }
            compose.onNodeWithText("खेल पृष्ठ खबर 1").performClick()
            // The feed's send-news text disappearing shows that the article screen has replaced
            // the feed.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("ख़बर भेजें").fetchSemanticsNodes().isEmpty() }
            compose.waitForText("खेल पृष्ठ खबर 1")
        }
    }

    @Test
    fun offlineShowsCachedFeedUnderNoticeAndRetryRefreshes() {
        // The first launch fills the cache from the live server, and the second launch starts with
        // the server stopped.
        val server = startStubServer()
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitForText(LEAD, substring = true) }
        server.stop()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("नेटवर्क कनेक्शन उपलब्ध नहीं है", substring = true)
            compose.onNodeWithText(LEAD, substring = true).assertIsDisplayed()
            compose.onNodeWithText("संसद का बजट सत्र आज से", substring = true).assertIsDisplayed()
            // The ticker is not part of the cached feed.
            assertTrue(compose.onAllNodesWithText(TICKER).fetchSemanticsNodes().isEmpty())
            // A new server on the old port, so the address the app already uses reaches it again.
            val again = StubNewsServer(port = URI(server.baseUrl).port).start()
            try {
                compose.onNodeWithText("Retry").performClick()
                compose.waitForText(TICKER)
                assertTrue(compose.onAllNodesWithText("नेटवर्क कनेक्शन", substring = true).fetchSemanticsNodes().isEmpty())
            } finally { again.stop() }
        }
    }

    @Test
    fun pinnedCategoriesComeFirstMarkedAndPersisted() = withServer {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            compose.waitForText(LEAD, substring = true)
            // Captures the activity so the test can read its settings store.
            lateinit var activity: MainActivity
            sc.onActivity { activity = it }
            // Horizontal position of the first node with the text, used to compare the order of
            // tabs.
            fun left(text: String) = compose.onAllNodesWithText(text).onFirst().fetchSemanticsNode().positionInRoot.x
            // Opens the category dialog and taps the category inside the dialog only, since the
            // same text also appears in the tab row.
            fun togglePin() {
                compose.onNodeWithContentDescription("Customize Categories").performClick()
                compose.onNode(hasText("मनोरंजन") and hasAnyAncestor(isDialog())).performClick()
                compose.onNodeWithText("बंद करें (Close)").performClick()
            }
            togglePin()
            compose.waitForText("मनोरंजन ★")
            // Once pinned, the category gains a star and moves ahead of the first regular
            // category.
            assertTrue(left("मनोरंजन ★") < left("देश"))
            // The pin is stored as the category's slug.
            assertEquals(setOf("manoranjan"), runBlocking { activity.settingsDataStore.settingsFlow.first().pinnedCategorySlugs })
            togglePin()
            compose.waitForText("मनोरंजन")
            // Once unpinned, the category returns to a place after the business tab, and the
            // stored set is empty again.
            assertTrue(left("मनोरंजन") > left("व्यापार"))
            assertEquals(emptySet<String>(), runBlocking { activity.settingsDataStore.settingsFlow.first().pinnedCategorySlugs })
        }
    }

    @Test
    fun audioBulletinReadsHeadlinesWithBannerControls() = withServer {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText(LEAD, substring = true)
            // The home screen created this engine when it launched.
            val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
            val engine = shadowOf(tts)
            ShadowTextToSpeech.addLanguageAvailability(Locale("hi", "IN"))
            engine.onInitListener.onInit(TextToSpeech.SUCCESS)
            // The test plays the engine: it reports each utterance's start and end itself.
            val progress = engine.utteranceProgressListener
            // With the listener cleared on the engine, only the test's calls move the bulletin
            // forward.
            tts.setOnUtteranceProgressListener(null)
            compose.onNodeWithText("सुनें").performClick()
            // Before any utterance finishes, the banner shows the bulletin title at 0%.
            compose.onNodeWithText("प्रकाशन ऑडियो बुलेटिन (0%)").assertIsDisplayed()
            (0..3).forEach { progress.onStart("utt_$it"); progress.onDone("utt_$it") }
            // After the first two spoken texts, the bulletin reads the item number, then the
            // region, then the headline ending in a full stop.
            assertEquals(listOf("खबर संख्या 1।", "मध्य प्रदेश से।", "$LEAD।"), engine.spokenTextList.drop(2).take(3))
            progress.onStart("utt_4")
            // Once utterance 4 starts, the banner shows the headline being read in place of the
            // percentage title.
            compose.onNodeWithText("$LEAD।").assertIsDisplayed()
            assertTrue(compose.onAllNodesWithText("प्रकाशन ऑडियो बुलेटिन (0%)").fetchSemanticsNodes().isEmpty())
            // Pausing stops the engine and labels the banner as paused, and stopping removes the
            // banner.
            compose.onNodeWithContentDescription("Pause or Play").performClick()
            compose.onNodeWithText("ऑडियो बुलेटिन रोका गया (Paused)").assertIsDisplayed()
            assertTrue(engine.isStopped)
            compose.onNodeWithContentDescription("Stop").performClick()
            assertTrue(compose.onAllNodesWithText("प्रकाशन ऑडियो बुलेटिन", substring = true).fetchSemanticsNodes().isEmpty())
        }
    }

    companion object {
        const val TICKER = "• संसद का बजट सत्र आज से, 16 विधेयक सूची में"
        const val LEAD = "उज्जैन में सिंहस्थ की तैयारियां तेज, 2,000 करोड़ की योजनाएं मंजूर"

        /** The stub's data plus 40 older sports stories, so the sports tab needs several pages. */
        fun withExtraSportsStories(): JsonObject = StubNewsServer.loadData().let { data ->
            val extra = (1..40).map { i ->
                buildJsonObject {
                    put("id", 1000 + i); put("title", "खेल पृष्ठ खबर $i"); put("slug", "khel-page-$i")
                    put("category", "khel"); put("views", 0)
                    // Dates spread over two months: i = 27 gives month 1, day 28, i = 28 gives
                    // month 2, day 1, and i = 40 gives month 2, day 13.
                    put("published_at", "2024-%02d-%02dT10:00:00+05:30".format(1 + i / 28, 1 + i % 28))
                }
            }
            // Map plus replaces the articles entry with the stub's articles followed by the extra
            // ones, and the other keys stay as they were.
            JsonObject(data + ("articles" to JsonArray(data.getValue("articles").jsonArray + extra)))
        }
    }
}
