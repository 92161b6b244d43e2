/*
 * Gatekeeps outbound links and incoming deep links. isSafeHttpsUrl accepts only parseable https
 * URLs with a dotted host, and openInCustomTab runs that check before launching a Custom Tab.
 * extractValidatedAppLinkPath accepts one host and a fixed path shape. Every check fails closed on
 * missing parts or parse errors.
 */
package com.melsario.reader.core.security

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import java.net.URI
import java.util.Locale

/** Strict HTTPS / App Link allowlisting for external navigation. */
object SafeUrlValidator {
    private val FORBIDDEN_SCHEMES = setOf(
        "javascript", "intent", "file", "content", "data", "vbscript", "about", "blob"
    )

    /**
     * This matches either /YYYY/MM/slug.html, with a year from 2000 to 2099 and a month from 01 to
     * 12, or /article/slug, where a slug holds letters, digits, underscores and hyphens;
     * "/2024/05/city-news.html" passes but "/2024/13/x.html" fails.
     */
    private val APP_LINK_PATH_REGEX = Regex("^/(?:20\\d{2}/(?:0[1-9]|1[0-2])/[a-zA-Z0-9_\\-]+\\.html|article/[a-zA-Z0-9_\\-]+)$")

    fun isSafeHttpsUrl(rawUrl: String?): Boolean {
        if (rawUrl.isNullOrBlank()) return false
        val trimmed = rawUrl.trim()
        // trim strips only the ends, so this rejects control characters such as a newline left
        // inside the URL.
        if (trimmed.any { it.code < 0x20 || it.code == 0x7f }) return false

        return try {
            // java.net.URI throws on illegal characters such as spaces, and the catch turns that
            // into false.
            val uri = URI(trimmed)
            val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return false
            if (scheme in FORBIDDEN_SCHEMES) return false
            if (scheme != "https") return false
            // The host is null when there is no authority or it cannot be parsed, as in
            // "https:foo".
            val host = uri.host?.lowercase(Locale.ROOT) ?: return false
            if (host.isBlank() || !host.contains('.')) return false
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Validates intent deep links against the allowed host.
     * Returns the path when safe; otherwise null.
     */
    fun extractValidatedAppLinkPath(uri: android.net.Uri?, allowedHost: String): String? {
        if (uri == null) return null
        val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return null
        val host = uri.host?.lowercase(Locale.ROOT) ?: return null

        // Both sides are lowercased, so the host comparison ignores case.
        if (scheme != "https" || host != allowedHost.lowercase(Locale.ROOT)) return null

        // The query and fragment are not part of the path, so they are neither checked nor
        // returned.
        val path = uri.path ?: return null
        if (!APP_LINK_PATH_REGEX.matches(path)) return null

        return path
    }

    fun openInCustomTab(context: Context, rawUrl: String): Boolean {
        if (!isSafeHttpsUrl(rawUrl)) return false
        return try {
            val uri = Uri.parse(rawUrl.trim())
            val customTabsIntent = CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setShareState(CustomTabsIntent.SHARE_STATE_ON)
                .build()
            // NEW_TASK allows launching from a non-Activity context such as the application
            // context.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            customTabsIntent.launchUrl(context, uri)
            true
        } catch (_: Exception) {
            false
        }
    }
}
