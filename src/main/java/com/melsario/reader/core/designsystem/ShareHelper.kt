/*
 * Builds a plain-text share message for an article and launches an Android send intent with it. A
 * null URL, or one that SafeUrlValidator.isSafeHttpsUrl rejects, is replaced by a fixed default;
 * titles are trimmed and summaries cut to 160 characters. The WhatsApp path tries each listed
 * package in order and falls back to the general chooser when none resolves.
 */
package com.melsario.reader.core.designsystem

import android.content.Context
import android.content.Intent

import com.melsario.reader.core.security.SafeUrlValidator

object ShareHelper {

  fun shareArticle(context: Context, title: String, url: String?, summary: String = "") {
    val safeUrl = url?.takeIf { SafeUrlValidator.isSafeHttpsUrl(it) } ?: "https://melsario.example"
    val shareBody = buildString {
      append(title.trim())
      if (summary.isNotBlank()) {
        append("\n\n").append(summary.trim().take(160)) // 160 chars limit
      }
      append("\n\nपढ़ें प्रकाशन पर: ").append(safeUrl)
    }

    val intent = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      putExtra(Intent.EXTRA_SUBJECT, title)
      putExtra(Intent.EXTRA_TEXT, shareBody)
    }
    // The chooser lets the user pick any app that accepts text/plain.
    context.startActivity(Intent.createChooser(intent, "खबर साझा करें"))
  }

  fun shareOnWhatsApp(context: Context, title: String, url: String?, summary: String = "") {
    val safeUrl = url?.takeIf { SafeUrlValidator.isSafeHttpsUrl(it) } ?: "https://melsario.example"
    val shareBody = buildString {
      // Asterisks around the title are WhatsApp's bold markup.
      append("*").append(title.trim()).append("*")
      if (summary.isNotBlank()) {
        append("\n\n").append(summary.trim().take(160))
      }
      append("\n\nपूरी खबर पढ़ें: ").append(safeUrl)
    }

    val whatsappPackages = listOf("com.whatsapp", "com.whatsapp.w4b")
    for (pkg in whatsappPackages) {
      try {
        val intent = Intent(Intent.ACTION_SEND).apply {
          type = "text/plain"
          setPackage(pkg)
          putExtra(Intent.EXTRA_TEXT, shareBody)
          addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A null result means no activity in that package accepts the intent, so the next package
        // is tried.
        if (intent.resolveActivity(context.packageManager) != null) {
          context.startActivity(intent)
          // Returning here stops after the first launch, so the fallback below runs only when no
          // package resolved.
          return
        }
      } catch (e: Exception) {
      }
    }

    // Fallback
    shareArticle(context, title, url, summary)
  }
}
