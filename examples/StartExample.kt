package com.melsario.reader

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melsario.stubs.newsapi.StubNewsServer
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way a device would, with Robolectric as the host: the stub news server, then
 * MelsarioApp and MainActivity from the manifest. Waits for the home feed, prints the texts on
 * screen and writes a screenshot.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForText("संसद का बजट सत्र", substring = true, timeoutMillis = 60_000)
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .forEach(::println)
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-screenshot.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }

    companion object {
        private lateinit var server: StubNewsServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubServer().also { println("Stub news API: ${it.baseUrl}") } }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
