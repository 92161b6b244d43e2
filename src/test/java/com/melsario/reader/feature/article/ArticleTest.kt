/*
 * Robolectric UI tests drive MainActivity's article screen against a stub news server that is
 * started once for the whole class. Each test first opens the lead story from the home feed
 * through openLead. The tests then check block rendering and navigation, the intents for links and
 * sharing, and text-to-speech playback. Started intents are read back from Robolectric's shadow
 * application. The speech engine is a ShadowTextToSpeech whose progress callbacks the test fires
 * by hand, so playback advances only when the test says so.
 */
package com.melsario.reader.feature.article

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.text.LinkAnnotation
import com.melsario.reader.MainActivity
import com.melsario.reader.core.designsystem.ShareHelper
import com.melsario.reader.startStubServer
import com.melsario.reader.waitForText
import com.melsario.stubs.newsapi.StubNewsServer
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Not private, so other test classes can wait for and open the same story; it is the home feed
 * headline that openLead clicks.
 */
const val LEAD = "उज्जैन में सिंहस्थ की तैयारियां तेज, 2,000 करोड़ की योजनाएं मंजूर"
private const val SUMMARY = "राज्य सरकार ने सड़क, घाट और पेयजल की योजनाओं को मंजूरी दी।"

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArticleTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /** Other test classes leave settings in the shared DataStore; start from the defaults. */
    @Before fun defaults() = runBlocking { compose.activity.settingsDataStore.clearAllPreferences() }

    /**
     * Waits for the home feed and opens the first node showing the lead headline. It returns only
     * once a heading inside the article body is on screen, so callers always start with the
     * article loaded.
     */
    private fun openLead() {
        compose.waitForText(LEAD)
        compose.onAllNodesWithText(LEAD).onFirst().performClick()
        compose.waitForText("क्या-क्या बनेगा")
    }

    /**
     * Scrolls the first lazy container that supports scroll-to-index until a node containing the
     * text appears. Substring matching lets it find captions that are joined with other text.
     */
    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    /**
     * Robolectric removes each intent from its queue as it is read. Every call therefore returns
     * the next activity started since the previous call, here the one started by the click just
     * before.
     */
    private fun started() = shadowOf(compose.activity.application).nextStartedActivity

    /**
     * Reads the current value of the first progress indicator in the tree, the reading-progress
     * bar that the test compares at the top and near the end of the article.
     */
    private fun progress() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
        .onFirst().fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current

    @Test
    fun articleRendersEveryBlockAndNavigates() {
        openLead()
        // Nothing has been scrolled yet, so reading progress starts at zero.
        assertEquals(0f, progress())
        // The paragraph's annotated text must carry exactly one clickable link annotation, and
        // that annotation's tag holds the target address.
        val para = compose.onNodeWithText("कैबिनेट बैठक में", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first()
        assertEquals(listOf("https://gov.example/simhastha"),
            para.getLinkAnnotations(0, para.length).map { (it.item as LinkAnnotation.Clickable).tag })
        // Each caption, list, key-points box, table header, quote attribution, video title and
        // notice must be reachable by scrolling, which shows that every block type rendered.
        listOf("रामघाट पर चल रहा निर्माण कार्य · स्रोत: फोटो: उज्जैन ब्यूरो", "पेयजल लाइन", "महत्वपूर्ण बिंदु · मुख्य बातें",
            "योजनाओं का बजट", "राशि (करोड़)", "— संभागायुक्त, उज्जैन", "घाटों का ड्रोन वीडियो",
            "संपादकीय सूचना · संपादकीय अपडेट").forEach { scrollTo(it) }
        // Tapping the video block starts an activity that views the video's watch address instead
        // of playing it in the article.
        scrollTo("YouTube वीडियो"); compose.onNodeWithText("YouTube वीडियो").performClick()
        assertEquals("https://www.youtube.com/watch?v=abc123XYZ", started().dataString)
        scrollTo("सिंहस्थ योजना दस्तावेज़"); compose.onNodeWithText("सिंहस्थ योजना दस्तावेज़").performClick()
        assertEquals("https://docs.example/simhastha-yojana.pdf", started().dataString)
        // A tap leaves the feedback button in the selected state.
        scrollTo("👍 उपयोगी"); compose.onNodeWithText("👍 उपयोगी").performClick()
        compose.onNodeWithText("👍 उपयोगी").assertIsSelected()
        scrollTo("अगली खबर")
        // After scrolling to the next-story link near the end, reading progress is above zero.
        assertTrue(progress() > 0f)
        // Opens the next story and goes back to the lead, then opens a related story and goes back
        // again. A third back reaches the home screen.
        compose.onNodeWithText("अगली खबर").performClick()
        compose.waitForText("इंदौर में मेट्रो का ट्रायल रन सफल")
        compose.onNodeWithContentDescription("वापस").performClick()
        compose.waitForText("क्या-क्या बनेगा")
        scrollTo("महाकाल लोक में नई दर्शन व्यवस्था")
        compose.onNodeWithText("महाकाल लोक में नई दर्शन व्यवस्था", substring = true).performClick()
        compose.waitForText("भस्म आरती के लिए ऑनलाइन बुकिंग", substring = true)
        compose.onNodeWithContentDescription("वापस").performClick()
        compose.waitForText("क्या-क्या बनेगा")
        compose.onNodeWithContentDescription("वापस").performClick()
        compose.waitForText("मुख्य पृष्ठ")

        // Delivers a new intent carrying a push article id that the stub server does not know. The
        // screen shows the load error, and pressing retry fails again with the same error.
        compose.runOnUiThread {
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(compose.activity, Intent().putExtra("extra_push_article_id", 9999))
        }
        val error = "खबर लोड करने में समस्या आई"
        compose.waitForText(error, substring = true)
        compose.onNodeWithText("पुनः प्रयास").performClick()
        compose.waitForText(error, substring = true)
    }

    @Test
    fun shareAndWhatsAppCarryTitleSummaryAndSafeUrl() {
        openLead()
        val url = "https://newsreader.example/2025/03/ujjain-simhastha-taiyari.html"
        // Reads the shared text; the double bang fails the test if the extra is absent.
        fun text(i: Intent) = i.getStringExtra(Intent.EXTRA_TEXT)!!
        // The plain share button wraps its send intent in a system chooser, so the text is read
        // from the wrapped intent.
        fun chooserText(): String = started().let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            text(it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!)
        }
        compose.onNodeWithContentDescription("शेयर").performClick()
        // Plain share text is the headline, the summary and the article address, with a blank line
        // between each.
        assertEquals("$LEAD\n\n$SUMMARY\n\nपढ़ें प्रकाशन पर: $url", chooserText())
        // Neither WhatsApp app installed: the system chooser.
        compose.onAllNodesWithText("WhatsApp").onFirst().performClick()
        assertTrue(chooserText().endsWith(url))
        // Registers an activity for a plain-text send intent aimed at this package. The intent
        // becomes resolvable, so the next tap targets that package directly instead of opening the
        // chooser.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp.w4b")
        shadowOf(compose.activity.packageManager).addResolveInfoForIntent(send,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.whatsapp.w4b"; name = "Share" } })
        scrollTo("यह खबर उपयोगी लगी?")
        compose.onAllNodesWithText("WhatsApp").onFirst().performClick()
        started().let {
            assertEquals("com.whatsapp.w4b", it.`package`)
            // The direct message wraps the headline in asterisks and uses a different lead-in
            // before the address.
            assertEquals("*$LEAD*\n\n$SUMMARY\n\nपूरी खबर पढ़ें: $url", text(it))
        }
        // Sharing an address with a non-web scheme ends the text with a fixed fallback address in
        // place of the given one.
        ShareHelper.shareArticle(compose.activity, "t", "javascript:alert(1)")
        assertTrue(chooserText().endsWith("https://melsario.example"))
    }

    @Test
    fun listenPlaysSentenceBySentencePausesResumesAndStops() {
        // Marks Hindi (India) as available before the article screen reports its speech engine
        // ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale("hi", "IN"))
        openLead()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        val engine = shadowOf(tts)
        // The engine's part: init completes, then the test reports each utterance's start and end.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        val progress = engine.utteranceProgressListener
        // Clearing the listener on the engine means the captured listener hears only the calls
        // this test makes.
        tts.setOnUtteranceProgressListener(null)
        // Asserts the full list of texts handed to the engine so far, in order.
        fun spoke(vararg s: String) = assertEquals(s.toList(), engine.spokenTextList)
        compose.onNodeWithContentDescription("सुनें").performClick()
        spoke(LEAD)
        // Finishing the first utterance makes the screen speak the next sentence, the summary, as
        // utt_1.
        compose.runOnUiThread { progress.onStart("utt_0"); progress.onDone("utt_0"); progress.onStart("utt_1") }
        spoke(LEAD, SUMMARY)
        compose.onNodeWithText("सुन रहे हैं", substring = true).assertExists()
        compose.onNodeWithContentDescription("रोकें").performClick()
        assertTrue(engine.isStopped)
        // Resuming speaks the interrupted summary again from its start, so the summary appears
        // twice in the list.
        compose.onNodeWithContentDescription("सुनें").performClick()
        spoke(LEAD, SUMMARY, SUMMARY)
        // The resumed utterance keeps the id utt_1, and finishing it moves on to the first body
        // paragraph.
        compose.runOnUiThread { progress.onStart("utt_1"); progress.onDone("utt_1") }
        spoke(LEAD, SUMMARY, SUMMARY, "कैबिनेट बैठक में सिंहस्थ 2028 की योजनाएं मंजूर हुईं।")
        // Closing the player stops speech and brings the listen prompt back.
        compose.onNodeWithContentDescription("बंद करें").performClick()
        assertTrue(engine.isStopped)
        compose.onNodeWithText("यह खबर सुनें").assertExists()
    }

    companion object {
        /**
         * One stub server serves every test in the class; it starts before the first test and
         * stops after the last.
         */
        private lateinit var server: StubNewsServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubServer() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
