package com.melsario.reader

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.melsario.stubs.newsapi.StubNewsServer
import kotlinx.serialization.json.JsonObject
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.shadows.ShadowLooper

/** Starts the stub news API and points the app at it; the host's part in every test. */
fun startStubServer(data: JsonObject = StubNewsServer.loadData()): StubNewsServer =
    StubNewsServer(data).start().also { System.setProperty("melsario.api.base_url", it.baseUrl) }

/**
 * Runs the main-thread work left once the activity is gone: Robolectric drops it otherwise, and
 * a dropped AndroidUiDispatcher.Main dispatch stalls that dispatcher for later test classes.
 */
fun idleMainLooperAfter(rule: TestRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
    override fun after() = ShadowLooper.idleMainLooper()
}).around(rule)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Firebase's queued topic operations ("S!district_25" …), from its in-memory store: its file is
 * written later on its own thread, and the FirebaseApp outlives a test's application.
 */
fun firebaseTopicQueue(): String {
    fun Any.call(name: String): Any = javaClass.getDeclaredMethod(name).apply { isAccessible = true }.invoke(this)!!
    val store = (FirebaseMessaging.getInstance().call("getTopicsSubscriberTask") as Task<*>).result!!.call("getStore")
    return (store.call("getOperations") as List<*>).joinToString(",") { it!!.call("serialize") as String }
}
