/*
 * Sends a citizen tip built from Compose form state to the repository, then writes the outcome
 * back into that state. isSubmitting is cleared once the repository returns a result. Success sets
 * isSubmitted, while failure leaves the form as it is and shows a short Toast.
 */
package com.melsario.reader.feature.report

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.model.UserSettings

suspend fun submitCitizenTip(
    repository: MelsarioRepository,
    settings: UserSettings,
    context: Context,
    headline: MutableState<String>,
    details: MutableState<String>,
    locationArea: MutableState<String>,
    reporterName: MutableState<String>,
    phone: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    isSubmitted: MutableState<Boolean>
) {
    // districtName uses the saved district setting. When that is null, the typed location area
    // fills both the district and tehsil fields.
    val result = repository.submitCitizenTip(
        headline = headline.value,
        details = details.value,
        districtCode = settings.selectedDistrictCode,
        districtName = settings.selectedDistrictName ?: locationArea.value,
        tehsilName = locationArea.value,
        // Blank form fields fall back to the signed-in user's profile
        reporterName = reporterName.value.ifBlank {
            settings.userDisplayName ?: "नागरिक"
        },
        phone = phone.value.ifBlank {
            // With a blank phone field the user's email is sent in its place, or an empty string
            // when no email is saved.
            settings.userEmail ?: ""
        }
    )
    // This runs before the result is checked, so both the success and failure branches end the
    // submitting state.
    isSubmitting.value = false
    if (result.isSuccess) {
        isSubmitted.value = true
    } else {
        Toast.makeText(context, "सबमिट करने में त्रुटि हुई", Toast.LENGTH_SHORT).show()
    }
}
