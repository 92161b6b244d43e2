/*
 * Pins which strings SafeUrlValidator accepts as external links and which app-link paths it
 * extracts. It also checks that openInCustomTab starts an activity only for an accepted URL, using
 * Robolectric's record of started activities.
 */
package com.melsario.reader.core.security

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import android.app.Application

@RunWith(AndroidJUnit4::class)
class SafeUrlValidatorTest {
    @Test
    fun onlyHttpsToDottedHostsAndAppLinkPathsPass() {
        // Surrounding spaces are trimmed, and the scheme matches regardless of case.
        listOf("https://news.example/a?b=1", " HTTPS://x.example ").forEach { assertTrue(it, SafeUrlValidator.isSafeHttpsUrl(it)) }
        // Rejected here: null and blank input, every non-https scheme, a host without a dot, an
        // embedded newline, a space in the host, and a scheme-relative URL.
        listOf(null, " ", "http://news.example/a", "javascript:alert(1)", "intent://x.example/#Intent;end", "file:///etc/passwd",
            "data:text/html,x", "content://x.example/a", "ftp://x.example/a", "https://localhost/a", "https://news.example/a\nb",
            "https://bad host.example/", "//news.example/a").forEach { assertFalse("$it", SafeUrlValidator.isSafeHttpsUrl(it)) }

        fun path(u: String) = SafeUrlValidator.extractValidatedAppLinkPath(Uri.parse(u), "newsreader.example")
        // The host matches regardless of case, and the query and fragment are dropped from the
        // returned path.
        assertEquals("/2024/03/local-news.html", path("https://NewsReader.example/2024/03/local-news.html?x=1#f"))
        assertEquals("/article/some_slug-1", path("https://newsreader.example/article/some_slug-1"))
        // Rejected here: the wrong scheme or host, an out-of-range year or month, the wrong file
        // suffix, an extra or ".." segment, and the bare root.
        listOf("http://newsreader.example/article/a", "https://evil.example/article/a", "https://newsreader.example/1999/03/a.html",
            "https://newsreader.example/2024/13/a.html", "https://newsreader.example/2024/03/a.htm",
            "https://newsreader.example/article/a/b", "https://newsreader.example/article/../x", "https://newsreader.example/")
            .forEach { assertNull(it, path(it)) }

        val app = ApplicationProvider.getApplicationContext<Application>()
        // A refused URL returns false and queues no activity. An accepted URL is trimmed before it
        // becomes the intent's data.
        assertFalse(SafeUrlValidator.openInCustomTab(app, "javascript:alert(1)"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(SafeUrlValidator.openInCustomTab(app, " https://a.example/x "))
        assertEquals("https://a.example/x", shadowOf(app).nextStartedActivity.dataString)
    }
}
