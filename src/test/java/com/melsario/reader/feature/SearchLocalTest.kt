/*
 * Exercises search and local-news selection against the stub server. It reads results from the UI,
 * and side effects from the settings data store, the recent-searches repository and Firebase's
 * queued topic operations. Checks poll through waitFor, which idles the main looper on each try,
 * because view-model work does not hold up Compose's idle check. Preferences and recent searches
 * are cleared before and after each test. The last test builds LocalNewsViewModel directly and
 * counts PagingData emissions to see when the local pager restarts.
 */
package com.melsario.reader.feature

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melsario.reader.firebaseTopicQueue
import com.melsario.reader.MainActivity
import com.melsario.reader.idleMainLooperAfter
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.model.LgdState
import com.melsario.reader.feature.local.LocalNewsViewModel
import com.melsario.reader.startStubServer
import com.melsario.reader.waitForText
import com.melsario.stubs.newsapi.StubNewsServer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Headlines from the stub data, used to tell the Indore list and the Ujjain list apart.
 */
private const val METRO = "इंदौर में मेट्रो का ट्रायल रन सफल"
private const val UJJAIN_LEAD = "उज्जैन में सिंहस्थ की तैयारियां तेज, 2,000 करोड़ की योजनाएं मंजूर"

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchLocalTest {
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The compose rule runs inside this chain, so the main looper is idled after the activity is
     * gone.
     */
    @get:Rule val rules: RuleChain = idleMainLooperAfter(compose)

    private val store get() = compose.activity.settingsDataStore
    private val repo get() = compose.activity.repository
    private fun settings() = runBlocking { store.settingsFlow.first() }
    private fun recents() = runBlocking { repo.observeRecentSearches().first() }
    private fun has(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /** Also runs the main looper: view-model work outside the UI does not make Compose wait for it. */
    private fun waitFor(check: () -> Boolean) = compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); check() }
    /**
     * The search screen's only node with a set-text action, looked up afresh on each use.
     */
    private val field get() = compose.onNode(hasSetTextAction())

    /** Pick [item] from the dropdown whose field shows [current] once that field is enabled. */
    private fun pick(current: String, item: String) {
        // The EditableText key singles out the dropdown's text field, since a menu item can show
        // the same text. isEnabled makes the wait last until the field accepts clicks.
        val field = hasText(current) and isEnabled() and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)
        waitFor { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(field).performClick()
        // Requiring a popup ancestor keeps the click off same-text nodes outside the open menu.
        compose.onNode(hasText(item) and hasAnyAncestor(isPopup())).performClick()
    }

    @Before @After fun reset() = runBlocking { store.clearAllPreferences(); repo.clearRecentSearches() }

    @Test fun searchPagesServerResultsSavesTheQueryAndOpensAResult() {
        compose.onNodeWithContentDescription("खोजें").performClick()
        field.performTextInput("पुरालेख")
        compose.waitForText("पुरालेख अंक 25")
        // 25 matches: the first page holds 20 (अंक 25…6); अंक 1 only arrives with the next page.
        val list = compose.onNode(hasScrollToIndexAction())
        list.performScrollToNode(hasText("पुरालेख अंक 6"))
        // performScrollToNode throws until the second page has loaded, so the scroll is retried
        // inside runCatching.
        waitFor { runCatching { list.performScrollToNode(hasText("पुरालेख अंक 1")) }.isSuccess }
        // The query is saved just by showing results, without any IME action.
        assertEquals(listOf("पुरालेख"), recents())
        compose.onNodeWithText("पुरालेख अंक 1").performClick()
        // The back button appears once the article screen has opened.
        waitFor { compose.onAllNodes(hasContentDescription("वापस")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun shortQueriesSearchNothingAndRecentSearchesAreSavedOnceRepeatedDeletedAndCleared() {
        compose.onNodeWithContentDescription("खोजें").performClick()
        // After trimming, " म " leaves one letter, under the two-letter minimum. Neither typing it
        // nor the IME action saves it.
        field.performTextInput(" म ")
        field.performImeAction()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // past the debounce
        compose.onNodeWithText("कम से कम दो अक्षर लिखकर खबरें खोजें।").assertExists()
        assertEquals(emptyList<String>(), recents())

        // The spaces are trimmed before saving, so the recent entry holds just the word.
        field.performTextClearance(); field.performTextInput("  मेट्रो ")
        compose.waitForText(METRO)
        field.performImeAction()
        waitFor { recents() == listOf("मेट्रो") }
        field.performTextClearance(); field.performTextInput("मंडी")
        compose.waitForText("मंडी में गेहूं के दाम 2,400 रुपये क्विंटल पहुंचे")
        // Newest first: the later query heads the list.
        waitFor { recents() == listOf("मंडी", "मेट्रो") }

        compose.onNodeWithContentDescription("साफ़ करें").performClick()
        compose.waitForText("हाल की खोजें")
        compose.onNodeWithText("मेट्रो").performClick()
        compose.waitForText(METRO)
        compose.onNodeWithContentDescription("साफ़ करें").performClick()
        // Clicks the delete icon inside the row that holds the other query, so only that entry is
        // removed.
        compose.onNode(hasContentDescription("हटाएं") and hasAnyAncestor(hasText("मंडी"))).performClick()
        waitFor { recents() == listOf("मेट्रो") && !has("मंडी") }
        compose.onNodeWithText("सभी हटाएं").performClick()
        waitFor { recents().isEmpty() }
        compose.waitForText("कम से कम दो अक्षर लिखकर खबरें खोजें।")
    }

    @Test fun localNewsPicksStateAndDistrictMovesTheTopicAndListsTheirArticles() {
        compose.onNodeWithText("जिला चुनें").performClick()
        pick("राज्य चुनें", "मध्य प्रदेश")
        pick("संपूर्ण राज्य", "उज्जैन")
        // Codes 23 and 25 are the stored state and district for the two picked names.
        waitFor { settings().let { it.selectedStateCode == 23 && it.selectedDistrictCode == 25 } }
        // The topic queue accumulates across steps, so each step checks only its tail.
        waitFor { firebaseTopicQueue().endsWith("S!district_25") }
        waitFor { !has("जिला चुनें") && has(UJJAIN_LEAD) && !has(METRO) }

        pick("उज्जैन", "इंदौर")
        // Switching district queues the old district's U! entry before the new district's S!
        // entry.
        waitFor { firebaseTopicQueue().endsWith("U!district_25,S!district_26") }
        waitFor { has(METRO) && !has(UJJAIN_LEAD) }
        assertEquals("इंदौर", settings().selectedDistrictName)

        // Choosing the whole state clears the district. Its code becomes null, the masthead prompt
        // returns, and stories from both cities are listed.
        pick("इंदौर", "संपूर्ण राज्य")
        waitFor { firebaseTopicQueue().endsWith("S!district_26,U!district_26") }
        waitFor { has("जिला चुनें") && has(METRO) && has(UJJAIN_LEAD) }
        assertEquals(listOf(23, null), settings().let { listOf(it.selectedStateCode, it.selectedDistrictCode) })
    }

    /** A state pick clears the district, drops its topic and loads the state's districts; the pager restarts only on a new pick. */
    @Test fun statePickClearsDistrictAndPagerRestartsOnlyWhenThePickChanges() {
        runBlocking { store.setSelectedLocation(23, "मध्य प्रदेश", 25, "उज्जैन") }
        // Built outside Hilt from the activity's repository, data store and topic manager, so the
        // test calls the view model directly.
        val vm = LocalNewsViewModel(repo, store, compose.activity.topicSubscriptionManager)
        val pages = mutableListOf<PagingData<ArticleCard>>()
        // Collected in the activity's lifecycleScope, so idling the main looper drives it. Each
        // PagingData emission counts as one pager start.
        val job = compose.activity.lifecycleScope.launch { vm.localArticlesFlow.collect { pages += it } }
        waitFor { pages.size == 1 }
        // District notifications are switched off before the picks, which the final topic check
        // depends on.
        runBlocking { store.setDistrictNotificationsEnabled(false) }
        vm.onStateSelected(LgdState(8, "राजस्थान"))
        waitFor { vm.uiState.value.districts.map { it.districtName } == listOf("जयपुर", "कोटा") }
        settings().let { assertEquals(listOf(8, null, null), listOf(it.selectedStateCode, it.selectedDistrictCode, it.selectedDistrictName)) }
        // The state pick restarted the pager exactly once.
        assertEquals(2, pages.size)
        waitFor { firebaseTopicQueue().endsWith("U!district_25") }
        // Index 1 is the second Rajasthan district, stored below with code 111.
        vm.onDistrictSelected(vm.uiState.value.districts[1])
        waitFor { settings().selectedDistrictCode == 111 && pages.size == 3 }
        // District push is off: the new district's topic is left, not joined.
        waitFor { firebaseTopicQueue().endsWith("U!district_111") }
        job.cancel()
    }

    companion object {
        private lateinit var server: StubNewsServer

        /** The stub's data plus 25 old archive stories matching "पुरालेख", enough for a second search page. */
        @BeforeClass @JvmStatic fun startServer() {
            val data = StubNewsServer.loadData()
            // Ids run from 901 to 925, and the published_at day rises with i. This matches the
            // first results page running from issue 25 down to issue 6.
            val extra = (1..25).map { i ->
                buildJsonObject {
                    put("id", 900 + i); put("title", "पुरालेख अंक $i"); put("slug", "archive-$i"); put("category", "desh")
                    put("published_at", "2024-01-%02dT10:00:00+05:30".format(i))
                }
            }
            // Adding the pair replaces the "articles" key with the old list followed by the extra
            // stories.
            server = startStubServer(JsonObject(data + ("articles" to JsonArray(data["articles"]!!.jsonArray + extra))))
        }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
