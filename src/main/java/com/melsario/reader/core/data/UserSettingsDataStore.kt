/*
 * Keeps the reader's preferences, location filter and sign-in session in the context's Preferences
 * DataStore and exposes them as one stream of UserSettings. Reads go only through settingsFlow,
 * which turns the raw keys into typed fields with defaults for anything missing. Each setter makes
 * one edit transaction, so every field it changes lands together and settingsFlow then emits a
 * fresh UserSettings. Enums are written by name and parsed back on read.
 */
package com.melsario.reader.core.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.melsario.reader.core.model.FontScalePreset
import com.melsario.reader.core.model.ThemeMode
import com.melsario.reader.core.model.UserSettings
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Local preferences backed by Jetpack DataStore.
 */
@Singleton
class UserSettingsDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * These strings are the keys on disk, so renaming one makes values already saved under the old
     * name unreadable.
     */
    private object Keys {
        val ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
        val STATE_CODE = intPreferencesKey("selected_state_code")
        val STATE_NAME = stringPreferencesKey("selected_state_name")
        val DISTRICT_CODE = intPreferencesKey("selected_district_code")
        val DISTRICT_NAME = stringPreferencesKey("selected_district_name")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val FONT_SCALE = stringPreferencesKey("font_scale_preset")
        val BREAKING_PUSH = booleanPreferencesKey("breaking_push_enabled")
        val DISTRICT_PUSH = booleanPreferencesKey("district_push_enabled")
        val DATA_SAVER = booleanPreferencesKey("data_saver_enabled")
        val PINNED_CATEGORIES = stringSetPreferencesKey("pinned_category_slugs")
        val IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
        val USER_EMAIL = stringPreferencesKey("user_email")
        val USER_DISPLAY_NAME = stringPreferencesKey("user_display_name")
        val USER_PHOTO_URL = stringPreferencesKey("user_photo_url")
        val AUTH_TOKEN = stringPreferencesKey("auth_token")
    }

    /**
     * Each new snapshot of the store rebuilds a whole UserSettings. Absent keys take defaults:
     * both notification switches on, data saver and login off, theme LIGHT, font NORMAL, no pinned
     * categories, and null for location and account fields. A stored theme or font name that
     * matches no enum constant makes valueOf throw; runCatching turns that into null, so the
     * default is used instead.
     */
    val settingsFlow: Flow<UserSettings> =
        context.dataStore.data
            .catch { e ->
                // Unreadable storage falls back to defaults; other errors propagate.
                if (e is IOException) emit(emptyPreferences()) else throw e
            }
            .map { p ->
                UserSettings(
                    onboardingCompleted = p[Keys.ONBOARDING_COMPLETED] ?: false,
                    selectedStateCode = p[Keys.STATE_CODE],
                    selectedStateName = p[Keys.STATE_NAME],
                    selectedDistrictCode = p[Keys.DISTRICT_CODE],
                    selectedDistrictName = p[Keys.DISTRICT_NAME],
                    themeMode = p[Keys.THEME_MODE]
                        ?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() }
                        ?: ThemeMode.LIGHT,
                    fontScalePreset = p[Keys.FONT_SCALE]
                        ?.let { runCatching { FontScalePreset.valueOf(it) }.getOrNull() }
                        ?: FontScalePreset.NORMAL,
                    breakingNotificationsEnabled = p[Keys.BREAKING_PUSH] ?: true,
                    districtNotificationsEnabled = p[Keys.DISTRICT_PUSH] ?: true,
                    dataSaverEnabled = p[Keys.DATA_SAVER] ?: false,
                    pinnedCategorySlugs = p[Keys.PINNED_CATEGORIES] ?: emptySet(),
                    isLoggedIn = p[Keys.IS_LOGGED_IN] ?: false,
                    userEmail = p[Keys.USER_EMAIL],
                    userDisplayName = p[Keys.USER_DISPLAY_NAME],
                    userPhotoUrl = p[Keys.USER_PHOTO_URL],
                    authToken = p[Keys.AUTH_TOKEN],
                )
            }

    suspend fun setOnboardingCompleted(completed: Boolean) {
        context.dataStore.edit { it[Keys.ONBOARDING_COMPLETED] = completed }
    }

    /** Atomic update of the persisted location filter. */
    suspend fun setSelectedLocation(
        stateCode: Int?,
        stateName: String?,
        districtCode: Int?,
        districtName: String?,
    ) {
        // State and district are judged separately, and a code that is null, zero or negative
        // removes both that code and its name, keeping each pair together. For example, (5, "A",
        // 0, "B") keeps state 5 named "A" and removes any district. A valid code with a null name
        // is saved with an empty name.
        context.dataStore.edit { p ->
            if (stateCode != null && stateCode > 0) {
                p[Keys.STATE_CODE] = stateCode
                p[Keys.STATE_NAME] = stateName.orEmpty()
            } else {
                p.remove(Keys.STATE_CODE)
                p.remove(Keys.STATE_NAME)
            }
            if (districtCode != null && districtCode > 0) {
                p[Keys.DISTRICT_CODE] = districtCode
                p[Keys.DISTRICT_NAME] = districtName.orEmpty()
            } else {
                p.remove(Keys.DISTRICT_CODE)
                p.remove(Keys.DISTRICT_NAME)
            }
        }
    }

    /**
     * Writes the enum's name so that settingsFlow can read it back with valueOf.
     */
    suspend fun setThemeMode(mode: ThemeMode) {
        context.dataStore.edit { it[Keys.THEME_MODE] = mode.name }
    }

    suspend fun setFontScalePreset(preset: FontScalePreset) {
        context.dataStore.edit { it[Keys.FONT_SCALE] = preset.name }
    }

    suspend fun setBreakingNotificationsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[Keys.BREAKING_PUSH] = enabled }
    }

    suspend fun setDistrictNotificationsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[Keys.DISTRICT_PUSH] = enabled }
    }

    suspend fun setDataSaverEnabled(enabled: Boolean) {
        context.dataStore.edit { it[Keys.DATA_SAVER] = enabled }
    }

    /**
     * The read and the write happen in the same edit block, so another edit can't slip in between
     * them. The stored set is copied into a mutable set before it is changed. Calling this twice
     * with the same slug restores the original set. Removing the last slug writes an empty set,
     * which reads the same as having no key.
     */
    suspend fun togglePinnedCategory(slug: String) {
        context.dataStore.edit { p ->
            val current = p[Keys.PINNED_CATEGORIES]?.toMutableSet() ?: mutableSetOf()
            if (slug in current) current.remove(slug) else current.add(slug)
            p[Keys.PINNED_CATEGORIES] = current
        }
    }

    /**
     * Also wipes the session and the onboarding flag, so settingsFlow falls back to every default.
     */
    suspend fun clearAllPreferences() {
        context.dataStore.edit { it.clear() }
    }

    /**
     * A null photo removes the stored one, so a previous account's photo is not shown with the new
     * email.
     */
    suspend fun saveUserSession(email: String, name: String, photoUrl: String?, token: String) {
        context.dataStore.edit { p ->
            p[Keys.IS_LOGGED_IN] = true
            p[Keys.USER_EMAIL] = email
            p[Keys.USER_DISPLAY_NAME] = name
            p[Keys.AUTH_TOKEN] = token
            if (photoUrl != null) {
                p[Keys.USER_PHOTO_URL] = photoUrl
            } else {
                p.remove(Keys.USER_PHOTO_URL)
            }
        }
    }

    /**
     * Same as saveUserSession, except that AUTH_TOKEN is neither set nor removed, so any token
     * already stored stays.
     */
    suspend fun saveGoogleUser(email: String, name: String, photoUrl: String?) {
        context.dataStore.edit { p ->
            p[Keys.IS_LOGGED_IN] = true
            p[Keys.USER_EMAIL] = email
            p[Keys.USER_DISPLAY_NAME] = name
            if (photoUrl != null) {
                p[Keys.USER_PHOTO_URL] = photoUrl
            } else {
                p.remove(Keys.USER_PHOTO_URL)
            }
        }
    }

    /**
     * Removes only the account fields; onboarding, location, display and notification settings
     * stay. IS_LOGGED_IN is written as false, which reads the same as a missing key.
     */
    suspend fun logoutUser() {
        context.dataStore.edit { p ->
            p[Keys.IS_LOGGED_IN] = false
            p.remove(Keys.USER_EMAIL)
            p.remove(Keys.USER_DISPLAY_NAME)
            p.remove(Keys.USER_PHOTO_URL)
            p.remove(Keys.AUTH_TOKEN)
        }
    }
}
