package com.melsario.reader

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.melsario.stubs.newsapi.StubNewsServer
import kotlinx.serialization.json.JsonObject

/** Starts the stub news API and points the app at it; the host's part in every test. */
fun startStubServer(data: JsonObject = StubNewsServer.loadData()): StubNewsServer =
    StubNewsServer(data).start().also { System.setProperty("melsario.api.base_url", it.baseUrl) }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
