/*
 * Keeps push topic subscriptions aligned with user settings: one shared breaking topic and one
 * district_<code> topic per district. Every Firebase call runs inside runCatching, which only
 * catches exceptions thrown synchronously; the returned Tasks are not awaited, so their outcomes
 * go unobserved. When the district changes, callers pass the old code so its topic is dropped.
 */
package com.melsario.reader.push

import com.google.firebase.messaging.FirebaseMessaging
import com.melsario.reader.core.model.UserSettings
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TopicSubscriptionManager @Inject constructor() {

    /** Brings both topic subscriptions in line with the stored settings. */
    fun syncWithSettings(settings: UserSettings) {
        syncBreakingSubscription(settings.breakingNotificationsEnabled)
        // A null previous code means no old topic is left; only the current district is brought in
        // line.
        updateDistrictSubscription(null, settings.selectedDistrictCode, settings.districtNotificationsEnabled)
    }

    fun syncBreakingSubscription(enabled: Boolean) {
        runCatching {
            val messaging = FirebaseMessaging.getInstance()
            if (enabled) {
                messaging.subscribeToTopic(TOPIC_BREAKING)
            } else {
                messaging.unsubscribeFromTopic(TOPIC_BREAKING)
            }
        }
    }

    fun updateDistrictSubscription(
        previousDistrictCode: Int?,
        newDistrictCode: Int?,
        enabled: Boolean,
    ) {
        runCatching {
            val messaging = FirebaseMessaging.getInstance()
            // Example: previous 5 and new 7 unsubscribes district_5, then handles district_7;
            // previous equal to new skips the unsubscribe.
            if (
                previousDistrictCode != null &&
                previousDistrictCode > 0 &&
                previousDistrictCode != newDistrictCode
            ) {
                messaging.unsubscribeFromTopic(districtTopic(previousDistrictCode))
            }
            // A null or non-positive new code touches no new topic at all.
            if (newDistrictCode != null && newDistrictCode > 0) {
                if (enabled) {
                    messaging.subscribeToTopic(districtTopic(newDistrictCode))
                } else {
                    messaging.unsubscribeFromTopic(districtTopic(newDistrictCode))
                }
            }
        }
    }

    companion object {
        const val TOPIC_BREAKING = "breaking"

        fun districtTopic(districtCode: Int): String = "district_$districtCode"
    }
}
