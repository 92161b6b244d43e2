package com.melsario.reader

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melsario.stubs.newsapi.StubNewsServer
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
        listOf("मुख्य पृष्ठ", "स्थानीय रील", "पड़ोस", "ख़बर भेजें", "प्रोफ़ाइल").forEach {
            compose.onAllNodesWithText(it).onFirst().assertIsDisplayed()
        }
        compose.waitForText("संसद का बजट सत्र आज से", substring = true)
    }

    companion object {
        private lateinit var server: StubNewsServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubServer() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
