/*
 * Backs the settings screen by exposing the persisted user settings as a StateFlow and writing
 * each preference change to the data store in a coroutine. Notification toggles also keep the push
 * topic subscriptions in line with the saved settings. Static pages load into a nullable dialog
 * state, and short status texts go into a separate nullable flow. In both flows null means nothing
 * is shown.
 */
package com.melsario.reader.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.data.UserSettingsDataStore
import com.melsario.reader.core.model.FontScalePreset
import com.melsario.reader.core.model.GoogleUserProfile
import com.melsario.reader.core.model.ThemeMode
import com.melsario.reader.core.model.UserSettings
import com.melsario.reader.push.TopicSubscriptionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    val repository: MelsarioRepository,
    private val settingsDataStore: UserSettingsDataStore,
    private val topicManager: TopicSubscriptionManager
) : ViewModel() {

    // ────────────────── रियल-टाइम डेटास्टोर स्टेट्स ──────────────────
    val settings: StateFlow<UserSettings> = settingsDataStore.settingsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UserSettings())

    // स्टैटिक पेज पॉप-अप्स के लिए समर्पित स्टेट फ्लो
    private val _pageDialog = MutableStateFlow<StaticPageDialogState?>(null)
    /**
     * Moves from null to a loading state, then to either a page or an error, and back to null on
     * dismiss.
     */
    val pageDialog: StateFlow<StaticPageDialogState?> = _pageDialog.asStateFlow()

    // सेटिंग अलर्ट मैसेजेज के लिए
    private val _statusMessage = MutableStateFlow<String?>(null)
    /**
     * Each new text replaces the previous one; the UI calls clearStatusMessage after showing it so
     * the same text is not shown twice.
     */
    val statusMessage: StateFlow<String?> = _statusMessage.asStateFlow()

    // ────────────────── कस्टम एक्शन ──────────────────

    fun setThemeMode(mode: ThemeMode) {
        // The new value reaches the UI only through settings once the data store emits it; nothing
        // is updated here directly.
        viewModelScope.launch { settingsDataStore.setThemeMode(mode) }
    }

    fun setFontScalePreset(preset: FontScalePreset) {
        viewModelScope.launch { settingsDataStore.setFontScalePreset(preset) }
    }

    fun setDataSaverEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsDataStore.setDataSaverEnabled(enabled) }
    }

    fun setBreakingPush(enabled: Boolean) {
        // The preference is written before the topic call, so the stored flag is saved first and
        // the subscription follows it.
        viewModelScope.launch {
            settingsDataStore.setBreakingNotificationsEnabled(enabled)
            topicManager.syncBreakingSubscription(enabled)
        }
    }

    fun setDistrictPush(enabled: Boolean) {
        viewModelScope.launch {
            // Takes one snapshot to read the selected district; previous and new codes are the
            // same, so only the enabled flag changes the subscription.
            val cur = settingsDataStore.settingsFlow.first()
            settingsDataStore.setDistrictNotificationsEnabled(enabled)
            // सबस्क्राइब/अनसब्सक्राइब तुरंत टॉगल करें
            topicManager.updateDistrictSubscription(
                previousDistrictCode = cur.selectedDistrictCode,
                newDistrictCode = cur.selectedDistrictCode,
                enabled = enabled
            )
        }
    }

    // ────────────────── स्टैटिक पेज प्रबंधन ──────────────────

    fun openStaticPage(pageKey: String) {
        viewModelScope.launch {
            // Replaces any earlier dialog state, so a second open discards the first result.
            _pageDialog.value = StaticPageDialogState(isLoading = true)
            val res = repository.getStaticPage(pageKey)
            if (res.isSuccess) {
                // getOrThrow does not throw here because isSuccess was checked.
                _pageDialog.value = StaticPageDialogState(isLoading = false, page = res.getOrThrow())
            } else {
                // The failure cause is dropped, and the user sees a fixed message.
                _pageDialog.value = StaticPageDialogState(
                    isLoading = false,
                    error = "पृष्ठ लोड नहीं हो सका। कृपया इंटरनेट कनेक्शन जांचें।"
                )
            }
        }
    }

    fun dismissStaticPage() {
        _pageDialog.value = null
    }

    /**
     * पुश सब्सक्रिप्शन रद्द करके डिवाइस पर सहेजा गया स्थानीय उपयोगकर्ता डेटा मिटाता है।
     */
    fun clearAllLocalData() {
        viewModelScope.launch {
            // The snapshot is read before clearing so the old district code is still available for
            // unsubscribing.
            val cur = settingsDataStore.settingsFlow.first()
            // हटाने से पहले सब्सक्रिप्शन पूरी तरह कैंसिल करें
            topicManager.syncBreakingSubscription(false)
            // A null new code with enabled false only removes the old district subscription.
            topicManager.updateDistrictSubscription(cur.selectedDistrictCode, null, false)
            
            // लोकल उपयोगकर्ता डेटा साफ करें
            repository.clearAllLocalUserData()
            
            // Set only after clearAllLocalUserData returns.
            _statusMessage.value = "डिवाइस पर सहेजा गया संपूर्ण स्थानीय डेटा सुरक्षित रूप से मिटा दिया गया है।"
        }
    }

    fun clearStatusMessage() {
        _statusMessage.update { null }
    }

    // ────────────────── गूगल अकाउंट प्रबंधन ──────────────────

    fun onGoogleLoginSuccess(profile: GoogleUserProfile) {
        viewModelScope.launch {
            // Stores email, name and photo URL together; the welcome text uses displayName as
            // given.
            settingsDataStore.saveGoogleUser(profile.email, profile.displayName, profile.photoUrl)
            _statusMessage.value = "स्वागत है, ${profile.displayName}! गूगल से सफलतापूर्वक लॉगिन हुआ।"
        }
    }

    fun logoutGoogle() {
        viewModelScope.launch {
            // The logout message is posted only after the data store call completes.
            settingsDataStore.logoutUser()
            _statusMessage.value = "गूगल अकाउंट से लॉगआउट कर दिया गया है।"
        }
    }
}
