/*
 * Robolectric Compose tests that drive MainActivity's profile and settings screen against a stub
 * news server, which the companion starts once for the whole class. They check that clicks reach
 * the settings DataStore, the labels on screen and the queued Firebase topic operations, and they
 * cover the Google and email sign-in flows, static pages and the local-data wipe. The @Before
 * method clears preferences and opens the profile tab, so every test begins signed out. Writes
 * land asynchronously, so checks poll the store through waitSettings or wait for text instead of
 * asserting at once. The static-pages test stops the shared server and must put a running one back
 * in the companion field.
 */
package com.melsario.reader.feature.settings

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.melsario.reader.firebaseTopicQueue
import com.melsario.reader.MainActivity
import com.melsario.reader.core.model.FontScalePreset
import com.melsario.reader.core.model.ThemeMode
import com.melsario.reader.core.model.UserSettings
import com.melsario.reader.startStubServer
import com.melsario.reader.waitForText
import com.melsario.stubs.newsapi.StubNewsServer
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    // v2 rule: effects resume on the main thread (StandardTestDispatcher), as on a device.
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, so each access reads the activity the rule holds at
     * that moment.
     */
    private val store get() = compose.activity.settingsDataStore
    /**
     * Blocks the test thread until settingsFlow's first emission, which gives a snapshot of the
     * stored settings at the time of the call.
     */
    private fun settings(): UserSettings = runBlocking { store.settingsFlow.first() }
    /**
     * Reads a fresh snapshot on each poll and fails with a timeout if the check is still false
     * after 10,000 ms.
     */
    private fun waitSettings(check: (UserSettings) -> Boolean) = compose.waitUntil(10_000) { check(settings()) }
    private fun click(text: String) {
        // Scrolls the one scrollable node until a node with this text is composed, because
        // onNodeWithText finds only nodes present in the tree; onNode fails if more or fewer than
        // one scrollable node match.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }
    /** The switches in screen order: data saver, breaking push, district push. */
    private fun switch(index: Int, label: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))
        // The label only decides where to scroll. The switch is chosen by its position among the
        // toggleable nodes present after scrolling, in tree order.
        compose.onAllNodes(isToggleable())[index].performClick()
    }
    /** Firebase's queued topic operations, once the main looper has run its continuations. */
    private fun topicOps(): List<String> {
        // Runs pending main-thread tasks first, so coroutine continuations that queue topic
        // operations have run before the queue is read.
        ShadowLooper.idleMainLooper()
        // A failed read counts as an empty queue. Empty pieces are dropped, so "" gives an empty
        // list and "U!breaking,S!district_25" gives two entries.
        return runCatching { firebaseTopicQueue() }.getOrDefault("").split(',').filter { it.isNotEmpty() }
    }
    private fun lastTopicOp(): String? = topicOps().lastOrNull()

    /** The app's DataStore outlives a test's application in this JVM: start each test signed out, on defaults. */
    @Before fun openSettings() {
        // Clears before the profile tab is opened, so the screen first composes from default
        // settings.
        runBlocking { store.clearAllPreferences() }
        compose.onNodeWithText("प्रोफ़ाइल").performClick()
        // This button is present only while signed out, and the sign-in tests wait for it again
        // after signing out.
        compose.waitForText("गूगल से लॉगिन करें")
    }

    @Test fun readingAndPushPreferencesPersistApplyAndFollowTopics() {
        // Three changes are made before one wait that checks all of them together in the store.
        click("Night"); click("XL"); switch(0, "डेटा सेवर मोड (Low-Data Mode)")
        waitSettings { it.themeMode == ThemeMode.DARK && it.fontScalePreset == FontScalePreset.EXTRA_LARGE && it.dataSaverEnabled }
        // Both content descriptions embed the enum's labelHi, so changing those labels changes
        // what these lookups must find.
        compose.onNodeWithContentDescription("पठन मोड (${ThemeMode.DARK.labelHi})").assertExists()
        compose.onNodeWithContentDescription("अक्षर आकार (${FontScalePreset.EXTRA_LARGE.labelHi})").assertExists()
        compose.onNodeWithText("डेटा सेवर: चालू").assertExists()

        // Sets the location straight in the store rather than through the UI; district code 25
        // reappears as the topic suffix "district_25".
        runBlocking { store.setSelectedLocation(23, "मध्य प्रदेश", 25, "उज्जैन") }
        // Waits until the district switch's label names Ujjain, which shows the stored location
        // has reached the screen before the switches are toggled.
        compose.waitForText("उज्जैन जिले की स्थानीय ख़बरों की सूचना पाएं")
        // Breaking alerts start enabled, so one click turns them off and the last queued operation
        // becomes "U!breaking".
        switch(1, "ब्रेकिंग न्यूज़ अलर्ट")
        compose.waitUntil(10_000) { lastTopicOp() == "U!breaking" }
        // District alerts also start enabled. This first click turns them off and the next click
        // turns them back on, which queues "S!district_25".
        switch(2, "मेरे जिले की ख़बरें")
        compose.waitUntil(10_000) { lastTopicOp() == "U!district_25" }
        switch(2, "मेरे जिले की ख़बरें")
        compose.waitUntil(10_000) { lastTopicOp() == "S!district_25" }
        // After that sequence the stored flags should be breaking off and district on, which
        // matches "U!" for a switch turned off and "S!" for one turned on.
        val s = settings()
        assertFalse(s.breakingNotificationsEnabled)
        assertTrue(s.districtNotificationsEnabled)
    }

    @Test fun restartSubscribesTopicsFromStoredSettings() {
        runBlocking {
            store.setSelectedLocation(23, "मध्य प्रदेश", 25, "उज्जैन")
            store.setBreakingNotificationsEnabled(false)
        }
        // Counts the operations already queued, so only those queued after the recreate are
        // compared.
        val before = topicOps().size
        compose.activityRule.scenario.recreate()
        compose.waitUntil(10_000) { topicOps().drop(before).lastOrNull() == "S!district_25" }
        // The exact order after restart is the breaking unsubscribe first, then the district
        // subscribe, taken from the stored settings alone.
        assertEquals(listOf("U!breaking", "S!district_25"), topicOps().drop(before))
    }

    @Test fun googleSignInShowsProfileAndSignOutReturnsToPrompt() {
        click("गूगल से लॉगिन करें")
        // Robolectric records the started activity instead of launching it. This call returns that
        // request and consumes it.
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(SignInHubActivity::class.java.name, request.intent.component?.className)
        // Play Services' part: the account it hands back for the app's options (email and profile, no ID token).
        val account = GoogleSignInAccount.zaa("g-7", null, "guest@mail.example", "गूगल पाठक",
            null, null, null, Long.MAX_VALUE / 1000, "g-7", emptySet<Scope>())
        // The result Intent carries the fake account and a success Status under the extra keys
        // from which the sign-in result is read.
        val data = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        // Hands the result back to the activity as if the sign-in activity had finished with
        // RESULT_OK.
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, data)
        compose.waitForText("गूगल पाठक")
        compose.onNodeWithText("guest@mail.example").assertExists()
        // Polls because the token write may land after the name appears on screen.
        waitSettings { !it.authToken.isNullOrBlank() }
        // Error text on this screen contains "HTTP" (see "HTTP 401" below), so no node containing
        // it means the Google sign-in showed no error.
        compose.onNodeWithText("HTTP", substring = true).assertDoesNotExist()

        compose.onNodeWithText("विदा लें").performClick()
        compose.waitForText("गूगल से लॉगिन करें")
        assertFalse(settings().isLoggedIn)
    }

    @Test fun emailRegisterAndLoginStoreTheSessionAndWrongPasswordShowsServerError() {
        click("नया खाता बनाएं")
        compose.onNodeWithText("पूरा नाम").performTextInput("नई पाठक")
        compose.onNodeWithText("ईमेल").performTextInput("nayi@mail.example")
        compose.onNodeWithText("पासवर्ड").performTextInput("secret1")
        compose.onNodeWithText("रजिस्टर करें").performClick()
        compose.waitForText("आप नई पाठक (nayi@mail.example) के रूप में लॉगिन हैं।")
        assertTrue(settings().let { it.userEmail == "nayi@mail.example" && !it.authToken.isNullOrBlank() })

        compose.onNodeWithText("विदा लें").performClick()
        // Signing out leads back to the login form used below.
        compose.waitForText("लॉगिन करें")
        compose.onNodeWithText("ईमेल").performTextInput("reader@mail.example")
        // The stub's login answers 401 when the password differs from the stored one.
        compose.onNodeWithText("पासवर्ड").performTextInput("wrong")
        compose.onNodeWithText("लॉगिन करें").performClick()
        compose.waitForText("HTTP 401", substring = true)
        assertFalse(settings().isLoggedIn)
        // performTextInput adds to the existing text, so the wrong password is cleared before the
        // right one is typed.
        compose.onNodeWithText("पासवर्ड").performTextClearance()
        compose.onNodeWithText("पासवर्ड").performTextInput("reader123")
        compose.onNodeWithText("लॉगिन करें").performClick()
        // The display name comes from the seeded user in the stub's data.
        compose.waitForText("आप डेमो पाठक (reader@mail.example) के रूप में लॉगिन हैं।")
        assertTrue(settings().let { it.userDisplayName == "डेमो पाठक" && !it.authToken.isNullOrBlank() })
    }

    @Test fun staticPagesLoadFromServerOrShowError() {
        click("हमारे बारे में")
        compose.waitForText("हम कौन हैं")
        compose.onNodeWithText("बंद करें").performClick()
        // With the server stopped, the next page request fails, and the screen is expected to show
        // a load error rather than crash.
        server.stop()
        try {
            click("गोपनीयता नीति")
            compose.waitForText("पृष्ठ लोड नहीं हो सका", substring = true)
        } finally {
            // Runs even when the assertion fails, so the companion field again holds a running
            // server for later tests and for stopServer.
            server = startStubServer()
        }
    }

    @Test fun wipeAsksThenClearsDatabaseImagesAndPreferences() {
        val repo = compose.activity.repository
        // A file written by hand under offline_images, which the wipe is still expected to delete.
        val image = File(compose.activity.filesDir, "offline_images/art_101_x.img")
        runBlocking {
            repo.toggleBookmark(repo.getArticleDetail(101).getOrThrow())
            repo.refreshHomeFeed().getOrThrow()
            store.setDataSaverEnabled(true)
            // mkdirs first because the offline_images directory may not exist yet.
            image.parentFile!!.mkdirs(); image.writeText("img")
        }
        click("सारा स्थानीय डेटा मिटाएं")
        // The wipe asks for confirmation first; nothing is cleared until "हाँ, मिटाएं" is pressed.
        compose.onNodeWithText("सारा स्थानीय डेटा मिटाएं?").assertExists()
        compose.onNodeWithText("हाँ, मिटाएं").performClick()
        compose.waitForText("स्थानीय डेटा सुरक्षित रूप से मिटा दिया गया", substring = true)
        // Each seeded store is checked: bookmarks, the cached home feed and data saver (back to
        // off).
        runBlocking {
            assertTrue(repo.observeAllBookmarks().first().isEmpty())
            assertTrue(repo.observeCachedHomeLatest().first().isEmpty())
            assertFalse(store.settingsFlow.first().dataSaverEnabled)
        }
        assertFalse(image.exists())
    }

    companion object {
        /**
         * lateinit and var because the static-pages test swaps in a new server instance.
         */
        private lateinit var server: StubNewsServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubServer() }

        /**
         * Stops whichever instance the field holds at the end, including a replacement.
         */
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
