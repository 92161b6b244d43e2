/*
 * Holds a reader's preferences and sign-in state as one immutable value. Every field has a
 * default, so a bare constructor call gives a first-run profile: onboarding pending, no location,
 * light theme, normal font, both notification kinds on, data saver off, nothing pinned, signed
 * out.
 */
package com.melsario.reader.core.model

/**
 * As a data class, updates go through copy(), and equality compares every field, including the
 * slug set by content.
 */
data class UserSettings(
    // Onboarding
    val onboardingCompleted: Boolean = false,
    
    // Location preferences
    val selectedStateCode: Int? = null,
    val selectedStateName: String? = null,
    val selectedDistrictCode: Int? = null,
    val selectedDistrictName: String? = null,
    
    // Display preferences
    val themeMode: ThemeMode = ThemeMode.LIGHT,
    val fontScalePreset: FontScalePreset = FontScalePreset.NORMAL,
    
    // Notification preferences
    val breakingNotificationsEnabled: Boolean = true,
    val districtNotificationsEnabled: Boolean = true,
    
    // Data preferences
    val dataSaverEnabled: Boolean = false,
    
    // Category preferences
    val pinnedCategorySlugs: Set<String> = emptySet(),
    
    // Authentication
    val isLoggedIn: Boolean = false,
    val userEmail: String? = null,
    val userDisplayName: String? = null,
    val userPhotoUrl: String? = null,
    val authToken: String? = null
)
