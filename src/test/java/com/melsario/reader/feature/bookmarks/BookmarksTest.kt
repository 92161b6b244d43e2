/*
 * Robolectric tests of saving articles for offline reading, once through the UI and once through
 * MelsarioRepository directly. The UI test saves and unsaves with the article's bookmark button
 * and reads the repository's bookmark flow to see what was stored. It also stops and restarts the
 * shared stub server on the same port. This shows that a saved story opens offline, while an
 * unsaved one fails until the server returns. The repository test builds its own repository with a
 * fake image client, so it decides which downloads succeed. It then checks the files written under
 * offline_images and that removing a bookmark deletes them.
 */
package com.melsario.reader.feature.bookmarks

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melsario.reader.MainActivity
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.model.ArticleDetail
import com.melsario.reader.core.model.Category
import com.melsario.reader.core.model.ContentBlock
import com.melsario.reader.feature.article.LEAD
import com.melsario.reader.startStubServer
import com.melsario.reader.waitForText
import com.melsario.stubs.newsapi.StubNewsServer
import java.io.File
import java.net.URI
import java.security.MessageDigest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

private const val METRO = "इंदौर में मेट्रो का ट्रायल रन सफल"

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookmarksTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Takes the first emission of the bookmarks flow, which is the list stored at that moment.
     */
    private fun saved() = runBlocking { compose.activity.repository.observeAllBookmarks().first() }

    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    /**
     * One button both saves and unsaves; the confirmation message the caller waits for tells which
     * of the two actions was expected.
     */
    private fun bookmark(message: String) {
        compose.onNodeWithContentDescription("बुकमार्क").performClick()
        compose.waitForText(message)
    }

    @Test
    fun bookmarkSaveListOpenOfflineAndRemove() {
        val save = "खबर ऑफ़लाइन पढ़ने हेतु सहेजी गई"
        compose.waitForText(LEAD)
        click(LEAD)
        compose.waitForText("क्या-क्या बनेगा")
        bookmark(save)
        // The images cannot download here, so the row keeps the remote URL.
        assertEquals(listOf(101 to "https://images.example/101.jpg"), saved().map { it.id to it.thumbnailUrl })
        bookmark("खबर सहेजी गई सूची से हटाई गई")
        assertEquals(emptyList<ArticleCard>(), saved())
        bookmark(save)

        // Server down: an unsaved story fails; back up, the retry loads it.
        val port = URI(server.baseUrl).port
        server.stop()
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("अगली खबर"))
        click("अगली खबर")
        compose.waitForText("खबर लोड करने में समस्या आई", substring = true)
        // Reassigning the shared field makes class teardown stop the new server instead of the old
        // one.
        server = StubNewsServer(StubNewsServer.loadData(), port).start()
        click("पुनः प्रयास")
        compose.waitForText(METRO)
        bookmark(save)
        // Two back presses leave both opened articles and return to the home screen.
        repeat(2) { compose.onNodeWithContentDescription("वापस").performClick() }

        click("प्रोफ़ाइल")
        compose.waitForText("सहेजी गई खबरें")
        click("सहेजी गई खबरें")
        compose.waitForText(METRO)
        // Newest saved first.
        val tops = listOf(METRO, LEAD).map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top value means the row sits higher on screen.
        assertTrue(tops[0] < tops[1])

        // With the server down again, the saved lead story still opens from its stored copy.
        server.stop()
        click(LEAD)
        compose.waitForText("क्या-क्या बनेगा")
        compose.onNodeWithContentDescription("वापस").performClick()
        compose.waitForText(METRO)
        // The first remove button belongs to the newest row, which is the metro story.
        compose.onAllNodesWithContentDescription("बुकमार्क हटाएं").onFirst().performClick()
        compose.waitUntil { compose.onAllNodesWithText(METRO).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(LEAD).assertExists()
        // Only the lead story, id 101, remains saved.
        assertEquals(listOf(101), saved().map { it.id })
    }

    @Test
    fun imageCopiesAreNamedPerArticleRemovedByPrefixAndReadOffline() = runBlocking {
        val app = compose.activity
        // The image host's part: ok.jpg downloads, any other image is missing.
        val images = OkHttpClient.Builder().addInterceptor { chain ->
            val found = chain.request().url.encodedPath.endsWith("ok.jpg")
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).message("")
                .code(if (found) 200 else 404).body("jpeg".toResponseBody()).build()
        }.build()
        // Shares the app's API, database and settings but swaps in the fake image client, so every
        // download follows the interceptor.
        val repo = MelsarioRepository(app, app.repository.api, images, app.repository.db,
            Json { ignoreUnknownKeys = true; encodeDefaults = true }, app.settingsDataStore)
        val ok = "https://img.example/ok.jpg"
        val missing = "https://img.example/missing.jpg"
        fun article(id: Int) = ArticleDetail(id, "खबर $id", "s$id", thumbnailUrl = ok, category = Category(1, "देश", slug = "desh"),
            blocks = listOf(ContentBlock.Image(missing), ContentBlock.Image(ok), ContentBlock.Divider))
        val dir = File(app.filesDir, "offline_images")
        // The file-name key is the SHA-256 of the image address as lowercase hex, cut to its first
        // 20 characters: 32 bytes give 64 hex characters, of which 20 are kept.
        val hash = MessageDigest.getInstance("SHA-256").digest(ok.toByteArray()).joinToString("") { "%02x".format(it) }.take(20)
        // Images are stored as art_<id>_<key>.img, so the same address saved for two articles
        // gives two separate files.
        fun file(id: Int) = File(dir, "art_${id}_$hash.img")
        fun files() = dir.list()!!.toSet()

        assertTrue(repo.toggleBookmark(article(4)))
        assertTrue(repo.toggleBookmark(article(42)))
        // The thumbnail and the second block share one address, so each article writes a single
        // file, and the missing image writes none.
        assertEquals(setOf(file(4).name, file(42).name), files())
        // The server knows no article 4, so the saved copy answers, with the local copy where the
        // download worked and the remote URL where it did not.
        val copy = repo.getArticleDetail(4).getOrThrow()
        assertEquals(file(4).absolutePath, copy.thumbnailUrl)
        assertEquals(listOf(missing, file(4).absolutePath), copy.blocks.filterIsInstance<ContentBlock.Image>().map { it.url })
        // The divider block is kept, so the copy still holds three blocks.
        assertEquals(3, copy.blocks.size)
        // Article 5 is neither on the server nor saved, so loading it fails.
        assertTrue(repo.getArticleDetail(5).isFailure)

        // Removing article 4 deletes only the files with its prefix, and article 42's copy stays.
        repo.removeBookmark(4)
        assertEquals(setOf(file(42).name), files())
        // Toggling an already saved article removes it and returns false, and its file is deleted
        // too.
        assertFalse(repo.toggleBookmark(article(42)))
        assertEquals(emptySet<String>(), files())
        assertEquals(emptyList<ArticleCard>(), repo.observeAllBookmarks().first())
    }

    companion object {
        private lateinit var server: StubNewsServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubServer() }

        /**
         * The UI test stops the server itself, so a second stop here is allowed to fail.
         */
        @AfterClass @JvmStatic fun stopServer() { runCatching { server.stop() } }
    }
}
