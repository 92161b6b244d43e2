/*
 * Robolectric tests of the local reels and shorts screens. The launch helper starts a stub server
 * and MainActivity, then stores a state and an optional district in settings and waits for the
 * feed. Afterwards it always clears the location and stops the server. One test checks that a
 * stored district's reels play into a TextureView that is released on leaving. Another checks how
 * reels fall back when there is no district and then no server. The shorts tests check flipping
 * stories, reading them aloud through the shadow speech engine and opening the full article, both
 * online and from the cache.
 */
package com.melsario.reader.feature.reels

import android.speech.tts.TextToSpeech
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melsario.reader.MainActivity
import com.melsario.reader.startStubServer
import com.melsario.reader.waitForText
import com.melsario.stubs.newsapi.StubNewsServer
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReelsShortsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Starts the stub server, launches the app with the district stored, waits for the feed. */
    private fun launch(district: Pair<Int, String>? = null, block: (MainActivity, StubNewsServer) -> Unit) {
        val server = startStubServer()
        try {
            ActivityScenario.launch(MainActivity::class.java).use { sc ->
                lateinit var activity: MainActivity
                sc.onActivity { activity = it }
                // State 23 is always stored. The district id and name come from the argument and
                // stay null when it is null.
                runBlocking { activity.settingsDataStore.setSelectedLocation(23, "मध्य प्रदेश", district?.first, district?.second) }
                try {
                    compose.waitForText(LEAD, substring = true)
                    block(activity, server)
                } finally {
                    // Clearing the location keeps the stored district from carrying over into
                    // later tests.
                    runBlocking { activity.settingsDataStore.setSelectedLocation(null, null, null, null) }
                }
            }
        } finally { runCatching { server.stop() } }
    }

    /**
     * Searches the window's view tree depth first and returns the first TextureView found, or null
     * if there is none.
     */
    private fun textureView(activity: MainActivity): TextureView? {
        fun find(v: View): TextureView? = v as? TextureView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)
    }

    @Test
    fun reelsOfStoredDistrictPlayAndReleaseOnLeave() = launch(25 to "उज्जैन") { activity, _ ->
        compose.onNodeWithText("वीडियो रील्स").assertIsDisplayed()
        // The first see-all link on the home screen opens the reels list.
        compose.onAllNodesWithText("सभी ➔").onFirst().performClick()
        compose.waitForText("स्थानीय रील • उज्जैन")
        compose.waitForText(LEAD)
        compose.onNodeWithText("📍 उज्जैन").assertIsDisplayed()
        compose.onNodeWithText("तहसील मुख्यालय • उज्जैन ब्यूरो").assertIsDisplayed()
        compose.onNodeWithText("👁 25K व्यूज़  •  ❤ 142  •  💬 58", substring = true).assertIsDisplayed()
        // The player draws into the reel's TextureView; leaving the screen releases it, which
        // detaches the player from the view.
        val video = textureView(activity)
        // While a reel plays, the player has installed a surface listener on the view.
        assertNotNull(video?.surfaceTextureListener)
        Espresso.pressBack()
        // Leaving the screen must clear that listener within five seconds.
        compose.waitUntil(5_000) { video!!.surfaceTextureListener == null }
    }

    @Test
    fun reelsWithoutDistrictUseLatestElseSampleReels() = launch(null) { activity, server ->
        // No district stored: the home feed's latest stories, at most eight.
        val latest = runBlocking { activity.repository.fetchLocalReels(null, "") }
        // Eight ids, 102 to 109, in order.
        assertEquals(listOf(102, 103, 104, 105, 106, 107, 108, 109), latest.map { it.id })
        // No stories to be had: the two sample reels, named after the stored district.
        server.stop()
        // With the server down, a new location is stored, and the sample reels take the district
        // name from it.
        runBlocking { activity.settingsDataStore.setSelectedLocation(8, "राजस्थान", 111, "कोटा") }
        compose.onNodeWithText("स्थानीय रील").performClick()
        compose.waitForText("कोटा: मुख्य बाज़ार में नई यातायात व्यवस्था लागू", substring = true)
        // Swiping up moves on to the second sample reel.
        compose.onNode(hasScrollAction()).performTouchInput { swipeUp() }
        compose.waitForText("कोटा: कृषि उपज मंडी में नई फसलों की बंपर आवक", substring = true)
    }

    @Test
    fun shortsFlipStoriesReadAloudAndOpenArticle() = launch { _, _ ->
        compose.onNodeWithText("शॉर्ट्स").performClick()
        // Lead, latest and sections hold 23 stories between them, 12 of them distinct.
        compose.waitForText("1 / 12 · ऊपर स्वाइप करें")
        // Availability is added after the shorts screen's engine exists, but before its init is
        // reported.
        ShadowTextToSpeech.addLanguageAvailability(Locale("hi", "IN"))
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        compose.onNodeWithText("सुनें").performClick()
        compose.waitForIdle()
        // The first short reads its headline and then its summary.
        assertEquals(listOf(LEAD, "राज्य सरकार ने सड़क, घाट और पेयजल की योजनाओं को मंजूरी दी।"), tts.spokenTextList)
        compose.onNode(hasScrollAction()).performTouchInput { swipeUp() }
        compose.waitForText("2 / 12 · ऊपर स्वाइप करें")
        // Opens the second story's full article. The wait checks that the feed's send-news text is
        // gone, and then the article title must appear.
        compose.onNodeWithText("पूरी खबर पढ़ें").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("ख़बर भेजें").fetchSemanticsNodes().isEmpty() }
        compose.waitForText("संसद का बजट सत्र आज से, 16 विधेयक सूची में")
    }

    @Test
    fun shortsOfflineFlipTheCachedStories() {
        val server = startStubServer()
        // The first launch caches the feed, and the second launch runs with no server.
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitForText(LEAD, substring = true) }
        server.stop()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("नेटवर्क कनेक्शन उपलब्ध नहीं है", substring = true)
            compose.onNodeWithText("शॉर्ट्स").performClick()
            // No live stories: the lead and ten latest that the first run cached.
            compose.waitForText("1 / 11 · ऊपर स्वाइप करें")
            compose.onNodeWithText(LEAD).assertIsDisplayed()
        }
    }

    companion object {
        const val LEAD = "उज्जैन में सिंहस्थ की तैयारियां तेज, 2,000 करोड़ की योजनाएं मंजूर"
    }
}
