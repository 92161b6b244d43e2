/*
 * Launches MainActivity against the stub news server and checks what a cold start shows, then
 * drives the masthead buttons. The stub server is started once for the class, and its base URL is
 * set as a system property before any activity exists. Each test first waits for masthead text,
 * because the screen fills in asynchronously. The second test checks both the labels on screen and
 * the values written to the settings data store.
 */
package com.melsario.reader

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melsario.reader.core.model.FontScalePreset
import com.melsario.reader.core.model.ThemeMode
import com.melsario.stubs.newsapi.StubNewsServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsMastheadAndBottomBar() {
        compose.waitForText("जिला चुनें")
        compose.onNodeWithText("डेटा सेवर").assertIsDisplayed()
        compose.onNodeWithContentDescription("खोजें").assertIsDisplayed()
        // onFirst is used because a bottom-bar label can match more than one node, and
        // onNodeWithText fails when several nodes match.
        listOf("मुख्य पृष्ठ", "स्थानीय रील", "पड़ोस", "ख़बर भेजें", "प्रोफ़ाइल").forEach {
            compose.onAllNodesWithText(it).onFirst().assertIsDisplayed()
        }
        // The lead headline comes from the stub feed, so seeing it shows that the feed load has
        // finished.
        compose.waitForText("संसद का बजट सत्र आज से", substring = true)
    }

    @Test
    fun mastheadButtonsChangeSettingsAndOpenScreens() {
        compose.waitForText("जिला चुनें")
        // Each masthead button's content description names its current value. After a click, the
        // test waits for the description of the next value instead of reusing the old node.
        compose.onNodeWithContentDescription("अक्षर आकार (सामान्य)").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("अक्षर आकार (बड़ा)").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("पठन मोड (दिन (क्रीम))").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("पठन मोड (सेपिया (पठन))").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("डेटा सेवर").performClick()
        compose.waitForText("डेटा सेवर: चालू", timeoutMillis = 5_000)
        // first() reads the settings that are stored at this moment, once. The clicks above wrote
        // these values through the data store.
        val settings = runBlocking { compose.activity.settingsDataStore.settingsFlow.first() }
        assertEquals(FontScalePreset.LARGE to ThemeMode.SEPIA, settings.fontScalePreset to settings.themeMode)
        assertTrue(settings.dataSaverEnabled)

        compose.onNodeWithContentDescription("खोजें").performClick()
        compose.waitForText("खबरें खोजें...")
        compose.onNodeWithText("जिला चुनें").performClick()
        compose.waitForText("राज्य")
        compose.onNodeWithContentDescription("लॉगिन").performClick()
        compose.waitForText("सहेजी गई खबरें")
        compose.onNodeWithText("मुख्य पृष्ठ").performClick()
        compose.waitForText("वीडियो रील्स")
    }

    companion object {
        private lateinit var server: StubNewsServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubServer() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
