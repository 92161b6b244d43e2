package com.melsario.reader.core.designsystem

import android.content.Context
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

fun shareArticleOnWhatsApp(context: Context, title: String, url: String?, summary: String = "") {
    ShareHelper.shareOnWhatsApp(context, title, url, summary)
}

fun currentHindiDateString(): String {
    val daysHindi = arrayOf("रविवार", "सोमवार", "मंगलवार", "बुधवार", "गुरुवार", "शुक्रवार", "शनिवार")
    val monthsHindi = arrayOf("", "जनवरी", "फरवरी", "मार्च", "अप्रैल", "मई", "जून", "जुलाई", "अगस्त", "सितम्बर", "अक्टूबर", "नवम्बर", "दिसम्बर")

    return try {
        val now = LocalDate.now()
        // dayOfWeek runs Monday=1 to Sunday=7; % 7 maps Sunday to 0, matching the array.
        val dow = now.dayOfWeek.value % 7
        val dayName = daysHindi[dow]
        // Index 0 is padding because monthValue runs from 1 to 12.
        val mName = monthsHindi[now.monthValue]
        "$dayName, ${now.dayOfMonth} $mName ${now.year}"
    } catch (_: Exception) {
        "प्रकाशन डिजिटल"
    }
}

/**
 * Parses an ISO 8601 timestamp and formats it as relative time in Hindi.
 * E.g. "2 घंटे पहले", "1 दिन पहले".
 */
fun formatHindiTimeAgo(isoDateTime: String?): String {
    if (isoDateTime == null || isoDateTime.isBlank()) return "अभी-अभी"
    return try {
        // Requires an offset; a string without one throws and falls back to formatHindiIsoDate.
        val published = OffsetDateTime.parse(isoDateTime)
        val now = OffsetDateTime.now()
        // Future timestamps clamp to 0 and read as "just now".
        val diffMin = Duration.between(published, now).toMinutes().coerceAtLeast(0)

        if (diffMin < 1) {
            "अभी-अभी"
        } else if (diffMin < 60) {
            "$diffMin मिनट पहले"
        } else if (diffMin < 1440) {
            // Example: 150 minutes gives 2 hours; 1440 is one day and 10080 is one week.
            val hrs = diffMin / 60
            "$hrs घंटे पहले"
        } else if (diffMin < 10080) {
            val days = diffMin / 1440
            "$days दिन पहले"
        } else {
            // Anything a week or older shows an absolute hi-IN date instead.
            val formatter = DateTimeFormatter.ofPattern("d MMM yyyy", Locale("hi", "IN"))
            published.format(formatter)
        }
    } catch (_: Exception) {
        formatHindiIsoDate(isoDateTime)
    }
}

/**
 * Formats an ISO 8601 date or date-time, with or without an offset, as an absolute hi-IN date,
 * e.g. "16 दिसंबर 2026". Null or blank gives "", and text that does not parse is returned as it is.
 */
fun formatHindiIsoDate(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    val date = runCatching { OffsetDateTime.parse(iso).toLocalDate() }
        .recoverCatching { LocalDateTime.parse(iso).toLocalDate() }
        .recoverCatching { LocalDate.parse(iso.take(10)) }
        .getOrNull() ?: return iso
    return date.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale("hi", "IN")))
}
