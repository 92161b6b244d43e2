/*
 * Turns incoming push data messages into tappable notifications that reopen MainActivity with an
 * article id. onMessageReceived validates the payload, chooses a channel and heading from the
 * type, district and category fields, and checks the notification permission on Android 13 and
 * later. It then makes sure both channels exist, builds a PendingIntent keyed by the article id,
 * and posts the notification under that same id. The companion's ensureNotificationChannels can
 * also be called from elsewhere to register the channels.
 */
package com.melsario.reader.push

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melsario.reader.MainActivity
import com.melsario.reader.R

class MelsarioMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // Messages with no data map, such as notification-only payloads, are dropped here.
        if (data.isEmpty()) {
            return
        }

        // A missing, non-numeric or non-positive article_id, for example "0" or "abc", ends
        // handling silently; the parsed id later serves as request code, extra and notification
        // id.
        val articleId =
            data["article_id"]
                ?.trim()
                ?.toIntOrNull()
                ?.takeIf { it > 0 }
                ?: return
        val title = data["title"]?.trim().orEmpty()
        if (title.isBlank()) {
            return
        }

        val type = data["type"]?.trim().orEmpty()
        val categoryName = data["category_name"]?.trim().orEmpty()
        val districtName = data["district_name"]?.trim().orEmpty()
        // A district name alone is enough: type "breaking" with district_name "Pune" still goes to
        // the district channel.
        val isDistrictAlert = type == "local_article" || districtName.isNotBlank()

        val channelId =
            if (isDistrictAlert) {
                CHANNEL_DISTRICT
            } else {
                CHANNEL_BREAKING
            }

        // District outranks category, so when both are present the heading shows only the district
        // name.
        val lead =
            when {
                districtName.isNotBlank() -> "स्थानीय समाचार · $districtName"
                categoryName.isNotBlank() -> "ब्रेकिंग · $categoryName"
                else -> "प्रकाशन ब्रेकिंग न्यूज़"
            }

        // From API 33, posting needs the runtime permission; without it the message is discarded,
        // not queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted =
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED
            if (!granted) {
                return
            }
        }

        // The channel must exist before notify; re-creating an existing channel does not reset
        // importance the user has changed.
        ensureNotificationChannels(this)

        val openIntent =
            Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity on top, delivering this
                // intent to onNewIntent instead of stacking a new instance.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra(EXTRA_PUSH_ARTICLE_ID, articleId)
            }
        // Using articleId as request code gives each article its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id arrives again.
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                articleId,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

        val notification: Notification =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_melsario)
                .setContentTitle(lead)
                .setContentText(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(title))
                .setPriority(
                    if (isDistrictAlert) {
                        NotificationCompat.PRIORITY_DEFAULT
                    } else {
                        NotificationCompat.PRIORITY_HIGH
                    },
                )
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()

        // A second push for the same article replaces the earlier notification instead of adding
        // another.
        NotificationManagerCompat.from(this).notify(articleId, notification)
    }

    companion object {
        const val EXTRA_PUSH_ARTICLE_ID = "extra_push_article_id"
        const val CHANNEL_BREAKING = "melsario_breaking_alerts"
        const val CHANNEL_DISTRICT = "melsario_district_alerts"

        /**
         * Registers both channels in one batch and does nothing if the notification service cannot
         * be obtained.
         */
        fun ensureNotificationChannels(context: Context) {
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                    ?: return
            val breaking =
                NotificationChannel(
                    CHANNEL_BREAKING,
                    context.getString(R.string.channel_breaking_name),
                    NotificationManager.IMPORTANCE_HIGH,
                ).apply {
                    description = context.getString(R.string.channel_breaking_desc)
                }
            val district =
                NotificationChannel(
                    CHANNEL_DISTRICT,
                    context.getString(R.string.channel_district_name),
                    NotificationManager.IMPORTANCE_DEFAULT,
                ).apply {
                    description = context.getString(R.string.channel_district_desc)
                }
            manager.createNotificationChannels(listOf(breaking, district))
        }
    }
}
