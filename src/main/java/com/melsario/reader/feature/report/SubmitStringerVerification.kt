/*
 * Packs a stringer verification application into a citizen tip. The headline is built from the
 * reporter's name, and the details line joins beat, experience and phone. As on the citizen tip
 * path, isSubmitting is cleared once the repository returns, then the form is flagged as submitted
 * or a Toast is shown.
 */
package com.melsario.reader.feature.report

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.model.UserSettings

// The stringer application is sent through the citizen tip endpoint
suspend fun submitStringerVerification(
    repository: MelsarioRepository,
    settings: UserSettings,
    context: Context,
    reporterName: MutableState<String>,
    stringerBeat: MutableState<String>,
    stringerExp: MutableState<String>,
    phone: MutableState<String>,
    locationArea: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    isSubmitted: MutableState<Boolean>
) {
    // Blank name or phone values are sent exactly as typed, with no profile fallback. For example,
    // beat "A", experience "3" and phone "98" give details "बीट: A | अनुभव: 3 | फोन: 98".
    val result = repository.submitCitizenTip(
        headline = "संवाददाता सत्यापन आवेदन: ${reporterName.value}",
        details = "बीट: ${stringerBeat.value} | अनुभव: ${stringerExp.value} | फोन: ${phone.value}",
        districtCode = settings.selectedDistrictCode,
        districtName = settings.selectedDistrictName ?: locationArea.value,
        tehsilName = locationArea.value,
        reporterName = reporterName.value,
        phone = phone.value
    )
    // Reset whatever the result is, so the submit control is not left in its busy state.
    isSubmitting.value = false
    if (result.isSuccess) {
        isSubmitted.value = true
    } else {
        Toast.makeText(context, "आवेदन भेजने में त्रुटि हुई", Toast.LENGTH_SHORT).show()
    }
}
