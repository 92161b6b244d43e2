/*
 * Drives the report and neighbourhood tabs against the stub server. It then reads the stub's
 * stored posts back over its community API to check what each form actually sent. Preferences are
 * cleared around every test, so each test that needs a session and a district sets them with
 * signInToUjjain. The class shares one server; one test stops it to force a send failure and
 * restarts it in a finally block. Every wait also idles the main looper, so Toasts and other
 * posted work run.
 */
package com.melsario.reader.feature

import android.content.Intent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melsario.reader.MainActivity
import com.melsario.reader.idleMainLooperAfter
import com.melsario.reader.startStubServer
import com.melsario.reader.waitForText
import com.melsario.stubs.newsapi.StubNewsServer
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * These are the field labels, button texts and toast messages as rendered; the finders below match
 * them exactly.
 */
private const val HEADLINE = "ख़बर या घटना का शीर्षक (Headline)"
private const val PLACE = "कहाँ हुई यह घटना? (स्थान / मोहल्ला / चौक)"
private const val SEND_TIP = "संपादकीय टीम को भेजें"
private const val SEND_APPLICATION = "सत्यापन आवेदन जमा करें"
private const val NEED_HEADLINE_PLACE = "कृपया शीर्षक और स्थान दर्ज करें"
private const val LIBRARY = "उज्जैन में अच्छी लाइब्रेरी कहां है?"

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportNeighbourlyTest {
    /**
     * The v2 rule queues composition coroutines and runs them on the main thread, as on a device:
     * the v1 rule's unconfined dispatcher resumes a form's send on the IO thread that finished it,
     * where its result Toast can't be made.
     */
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The compose rule is applied only through this chain, which idles the main looper after the
     * activity's teardown.
     */
    @get:Rule val rules: RuleChain = idleMainLooperAfter(compose)

    /**
     * This is a getter because the activity, and so its data store, belongs to the current test.
     */
    private val store get() = compose.activity.settingsDataStore
    /**
     * Idles the main looper on each poll, so posted work, such as the Toast after a send, runs
     * while the test waits.
     */
    private fun waitFor(check: () -> Boolean) = compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); check() }
    private fun has(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun open(tab: String) = compose.onAllNodesWithText(tab).onFirst().performClick()
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    /**
     * onLast is used because a button's label can also appear earlier on screen. The ask tab and
     * its send button share one text: open clicks the first match and click clicks the last.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** The stub's stored posts, read back over its API. */
    private fun posts(query: String): List<JsonObject> =
        Json.parseToJsonElement(URL("${server.baseUrl}api/v1/community/$query").readText())
            .jsonObject["data"]!!.jsonArray.map { it.jsonObject }
    private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content

    /**
     * Runs both before and after each test, so a session or a district never carries over to the
     * next test.
     */
    @Before @After fun reset() = runBlocking { store.clearAllPreferences() }

    private fun signInToUjjain() = runBlocking {
        store.saveUserSession("reader@mail.example", "डेमो पाठक", null, "token")
        store.setSelectedLocation(23, "मध्य प्रदेश", 25, "उज्जैन")
    }

    @Test fun newsTipIsSentStoredAndTheConfirmationReturnsHome() {
        signInToUjjain()
        compose.waitForText("उज्जैन")
        open("ख़बर भेजें")
        type(HEADLINE, "शिप्रा पुल पर दरार")
        type("विस्तृत जानकारी (Details)", "दरार हर दिन बढ़ रही है")
        // The form's only toggleable node is the declaration checkbox. Sending without it checked
        // gives a different toast, as the next test shows.
        compose.onNode(isToggleable()).performClick()
        click(SEND_TIP)
        compose.waitForText("आपकी ख़बर सफलतापूर्वक भेजी गई")
        // The place defaulted to the stored district; the signed-in email stands in for the blank phone.
        val tip = posts("my-posts?email=reader@mail.example").first { it.str("title") == "शिप्रा पुल पर दरार" }
        // district_name and tehsil_name both take the stored district name, because no place was
        // typed.
        assertEquals(listOf("news_tip", "दरार हर दिन बढ़ रही है", "उज्जैन", "उज्जैन", "डेमो पाठक"),
            listOf("post_type", "content", "district_name", "tehsil_name", "author_name").map { tip.str(it) })
        click("मुख्य पृष्ठ पर वापस जाएं")
        compose.waitForText("संसद का बजट सत्र आज से", substring = true)
        assertEquals(false, has(SEND_TIP))
    }

    @Test fun reportFormsRefuseMissingFieldsSendTheApplicationAndKeepTheFormOnServerError() {
        open("ख़बर भेजें")
        click("वीडियो या फोटो जोड़ें (टैप करें)")
        // The media picker is started for a result and asks for both video and image MIME types.
        assertEquals(listOf("video/*", "image/*"), shadowOf(compose.activity).nextStartedActivityForResult
            .intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())
        click(SEND_TIP); toast(NEED_HEADLINE_PLACE)
        // A whitespace-only headline counts as missing, so this send still gets the
        // headline-and-place toast.
        type(HEADLINE, "  "); type(PLACE, "इंदौर")
        // The toasts are reset first; otherwise the identical toast from the previous refusal
        // would satisfy the wait at once.
        ShadowToast.reset(); click(SEND_TIP); toast(NEED_HEADLINE_PLACE)
        compose.onNodeWithText(HEADLINE).performTextClearance(); type(HEADLINE, "सड़क पर गड्ढे")
        compose.onNodeWithText(PLACE).performTextClearance()
        ShadowToast.reset(); click(SEND_TIP); toast(NEED_HEADLINE_PLACE)
        type(PLACE, "इंदौर")
        click(SEND_TIP); toast("कृपया घोषणा-पत्र को स्वीकार करें")

        // The stringer tab shares name, phone and place (here the work area) with the tip form.
        click("स्ट्रिंगर आवेदन करें")
        click(SEND_APPLICATION); toast("कृपया नाम, फोन और कार्यक्षेत्र दर्ज करें")
        type("नाम", "सुनील वर्मा")
        ShadowToast.reset(); click(SEND_APPLICATION); toast("कृपया नाम, फोन और कार्यक्षेत्र दर्ज करें")
        type("मोबाइल नंबर", "9826012345")
        // Name and phone were typed on this tab. The work area is the place carried over from the
        // tip form.
        click(SEND_APPLICATION)
        compose.waitForText("आपकी ख़बर सफलतापूर्वक भेजी गई")
        // No session exists in this test, so the application is filed under the phone number, and
        // the email query uses that number.
        assertEquals("इंदौर", posts("my-posts?email=9826012345").single().let {
            assertEquals("संवाददाता सत्यापन आवेदन: सुनील वर्मा", it.str("title")); it.str("district_name")
        })
        // The refused tip never reached the server.
        assertEquals(0, posts("feed").count { it.str("title") == "सड़क पर गड्ढे" })

        click("मुख्य पृष्ठ पर वापस जाएं")
        open("ख़बर भेजें")
        type(HEADLINE, "बिजली गुल"); type(PLACE, "नागदा")
        compose.onNode(isToggleable()).performClick()
        server.stop()
        try {
            click(SEND_TIP); toast("सबमिट करने में त्रुटि हुई")
            // After the error toast, the form stays open and keeps the typed headline and place.
            waitFor { has(SEND_TIP) }
            assertEquals(true, has("बिजली गुल") && has("नागदा"))
        } finally {
            // The server is restarted in finally so that later tests and stopServer find one
            // running. startStubServer also sets the base URL property again.
            server = startStubServer()
        }
    }

    @Test fun neighbourlyFeedByTopicAskAQuestionAndSeeMySubmissions() {
        signInToUjjain()
        compose.waitForText("उज्जैन")
        open("पड़ोस")
        compose.waitForText(LIBRARY)
        compose.waitForText("कानड़ रोड पर स्ट्रीट लाइट बंद")
        assertEquals(false, has("इंदौर में रात में खुली फार्मेसी?"))
        compose.onNodeWithText("शिक्षा").performClick()
        // The topic chip filters the list: the street-light post disappears and the library
        // question stays.
        waitFor { !has("कानड़ रोड पर स्ट्रीट लाइट बंद") && has(LIBRARY) }

        open("सवाल पूछें")
        type("आपका सवाल", "महाकाल मंदिर के पास पार्किंग कहां है?")
        compose.onNodeWithText("स्वास्थ्य").performClick()
        click("सवाल पूछें")
        // The wait ends when the new question is listed and the input field has closed.
        waitFor { has("महाकाल मंदिर के पास पार्किंग कहां है?") && !has("आपका सवाल") }
        // single() proves that exactly one post matches district 25 and the health topic picked by
        // its chip.
        val mine = posts("feed?district=25&topic=health").single()
        assertEquals(listOf("neighbourly_question", "pending", "डेमो पाठक"), listOf("post_type", "status", "author_name").map { mine.str(it) })
        assertEquals(1, posts("my-posts?email=reader@mail.example").count { it.str("id") == mine.str("id") })
        // performScrollToNode fails when no item matches. Each status label and the editorial note
        // must therefore appear somewhere in the submissions list.
        listOf("लंबित", "स्वीकृत", "संपादकीय टिप्पणी: पुष्टि योग्य जानकारी नहीं मिली।", "अस्वीकृत", "समीक्षा में")
            .forEach { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(it)) }
    }

    @Test fun answerIsStoredUnderItsQuestionAndSignedOutHasNoSubmissions() {
        signInToUjjain()
        open("पड़ोस")
        compose.onNodeWithText("शिक्षा").performClick()
        compose.waitForText("💬 1 जवाब", substring = true)
        click("जवाब दें")
        type("आपका जवाब", "महाराजवाड़ा स्कूल के पास भी एक लाइब्रेरी है")
        click("जवाब भेजें")
        compose.waitForText("💬 2 जवाब", substring = true)
        // The server's answers_count for question 502 rose along with the count shown in the UI.
        assertEquals("2", posts("feed?district=25").first { it.str("id") == "502" }.str("answers_count"))

        runBlocking { store.logoutUser() }
        open("मेरे सवाल/सबमिशन")
        compose.waitForText("अपने सवाल और सबमिशन देखने के लिए प्रोफ़ाइल में साइन इन करें।")
    }

    companion object {
        private lateinit var server: StubNewsServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubServer() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
