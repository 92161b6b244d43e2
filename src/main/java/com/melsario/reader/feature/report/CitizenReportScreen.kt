/*
 * Renders a two-tab form where a user either sends a local news tip with a photo or video
 * attached, or applies as a stringer with a press ID image. All form values live in remembered
 * MutableState holders declared at the top of the composable. The tab bodies read and write these
 * holders, and name, phone, location and the picked media are shared by both tabs. Each submit
 * button checks its required fields, showing a toast if one is missing, then sets the submitting
 * flag and launches a coroutine that passes the repository, settings, context and the state
 * holders to a submit function. Once the submitted flag is true, the composable draws a
 * confirmation card instead of the form and returns early; the card's button clears part of the
 * state and calls onSubmitSuccess.
 */
package com.melsario.reader.feature.report

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.designsystem.MelsarioCrimson
import com.melsario.reader.core.designsystem.MelsarioNavy
import com.melsario.reader.core.model.UserSettings
import kotlinx.coroutines.launch

/**
 * settings fills the location and name fields once, and repository and settings are passed on to
 * the submit functions. onSubmitSuccess runs only from the confirmation card's button, not at the
 * moment a send completes. modifier goes to whichever root is drawn: the confirmation Box or the
 * form Column.
 */
@Composable
fun CitizenReportScreen(
    settings: UserSettings,
    repository: MelsarioRepository,
    onSubmitSuccess: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The context is used for every Toast and is also passed to both submit functions.
    val context = LocalContext.current
    // This scope belongs to the composition, so a submit launched from it is cancelled if the
    // screen leaves composition while the request is still running.
    val coroutineScope = rememberCoroutineScope()

    // State
    var activeTab by remember { mutableIntStateOf(0) } // 0: Citizen News, 1: Stringer Program Apply

    // Citizen News Form
    val headlineState = remember { mutableStateOf("") }
    // Each field keeps both its MutableState holder, which goes to the submit functions, and a
    // delegated var for the UI. Both point to the same state, so a write through either one shows
    // in the other.
    var headline by headlineState
    // Filled from settings only on first composition; remember has no key, so a later change to
    // selectedDistrictName does not refill it. A null district starts the field empty. This one
    // value backs both the news location field and the stringer work-area field.
    val locationAreaState = remember { mutableStateOf(settings.selectedDistrictName ?: "") }
    var locationArea by locationAreaState
    val detailsState = remember { mutableStateOf("") }
    var details by detailsState
    // Filled once, like the location; a null display name gives an empty field. reporterName and
    // phone appear on both tabs, so text typed on one tab is already there on the other.
    val reporterNameState = remember { mutableStateOf(settings.userDisplayName ?: "") }
    var reporterName by reporterNameState
    val phoneState = remember { mutableStateOf("") }
    var phone by phoneState

    // Media Picker
    var selectedMediaUri by remember { mutableStateOf<Uri?>(null) }
    // One launcher and one selectedMediaUri serve both tabs. A file picked on the news tab still
    // shows as the press ID on the stringer tab, and the reverse. OpenDocument hands back null when
    // the picker is cancelled, so cancelling clears any earlier selection.
    val mediaPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        selectedMediaUri = uri
    }

    // Only the news tab reads or sets this flag; the stringer tab shows its declaration as plain
    // text and submits without it. The confirmation card's button does not reset it, so it stays
    // ticked for the next news tip.
    var isConfirmed by remember { mutableStateOf(false) }
    // isSubmitting disables whichever submit button is shown until the request finishes. The
    // submit functions clear it, so the button comes back after success or failure.
    val isSubmittingState = remember { mutableStateOf(false) }
    var isSubmitting by isSubmittingState
    // When true, the next composition takes the confirmation branch below and the form is not
    // drawn at all.
    val isSubmittedState = remember { mutableStateOf(false) }
    var isSubmitted by isSubmittedState

    // Stringer Application Form
    val stringerBeatState = remember { mutableStateOf("अपराध व प्रशासन") }
    // The beat starts with a preset non-empty value, so unlike the other text fields it is never
    // blank on first display. The stringer submit does not check it either way.
    var stringerBeat by stringerBeatState
    // Optional: the stringer submit checks only name, phone and work area.
    val stringerExpState = remember { mutableStateOf("") }
    var stringerExp by stringerExpState

    // Every remember call sits above this branch, so returning early keeps the form state. A
    // remember placed after the return would be skipped while the card shows, and its value would
    // be lost.
    if (isSubmitted) {
        // Confirmation View
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(24.dp),
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            // Both submit calls receive the same isSubmittedState, and this branch does not look
            // at activeTab, so the same card follows a news tip and a stringer application alike.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                colors = androidx.compose.material3.CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                border = androidx.compose.foundation.BorderStroke(
                    1.dp, MaterialTheme.colorScheme.outline
                )
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The tint is the same colour literal used for the attached-media label, so
                    // the success check and the attached state look alike.
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = "सफल",
                        modifier = Modifier.size(54.dp),
                        tint = Color(0xFF16A34A)
                    )
                    Text(
                        text = "आपकी ख़बर सफलतापूर्वक भेजी गई",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Text(
                        text = "संपादकीय डेस्क द्वारा सत्यापन के उपरांत यह प्रकाशन ऐप पर प्रसारित की जाएगी। स्वतंत्र व सत्यपरक पत्रकारिता में सहयोग के लिए धन्यवाद।",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )

                    // Clears only isSubmitted, headline, details and the picked media before
                    // calling onSubmitSuccess. Location, name, phone, the checkbox, both stringer
                    // fields and activeTab keep their values. If the screen stays composed, the
                    // form reopens on the same tab with those fields still filled.
                    Button(
                        onClick = {
                            isSubmitted = false
                            headline = ""
                            details = ""
                            selectedMediaUri = null
                            onSubmitSuccess()
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MelsarioNavy
                        ),
                        content = {
                            Text("मुख्य पृष्ठ पर वापस जाएं")
                        }
                    )
                }
            }
        }
        // Skips the form Column below; without this return, both the card and the form would be
        // emitted into the same parent.
        return
    }

    // verticalScroll comes before padding, so the 16 dp padding is part of the scrolled content
    // and moves with it rather than framing a fixed viewport.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Header
        Column {
            // Title and subtitle follow activeTab; any value other than 0 shows the stringer text.
            Text(
                text = if (activeTab == 0) "स्थानीय ख़बर / वीडियो भेजें" else "स्थानीय संवाददाता सत्यापन (Press ID)",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground
            )
            Text(
                text = if (activeTab == 0) {
                    "अपने क्षेत्र, तहसील या शहर की नागरिक समस्याएं, घटनाएं या महत्वपूर्ण सूचनाएं हमारे न्यूज़रूम को भेजें।"
                } else {
                    "स्थानीय स्वतंत्र पत्रकार एवं स्ट्रिंगर हमारे न्यूज़रूम से जुड़कर सत्यापित संवाददाता बैज प्राप्त करें।"
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // Segmented Toggle
        TabRow(
            selectedTabIndex = activeTab,
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MelsarioNavy,
            indicator = { tabPositions ->
                TabRowDefaults.SecondaryIndicator(
                    Modifier.tabIndicatorOffset(tabPositions[activeTab]),
                    color = MelsarioCrimson
                )
            }
        ) {
            // activeTab must stay 0 or 1. The TabRow indicator indexes tabPositions with it and
            // there are exactly two tabs, so any other value would throw when the indicator is
            // drawn.
            Tab(
                selected = activeTab == 0,
                onClick = { activeTab = 0 },
                text = {
                    Text(
                        text = "नागरिक ख़बर / वीडियो"
                    )
                }
            )
            // Switching tabs keeps every field's state; only which fields are drawn changes.
            Tab(
                selected = activeTab == 1,
                onClick = { activeTab = 1 },
                text = {
                    Text(
                        text = "स्ट्रिंगर आवेदन करें"
                    )
                }
            )
        }

        // Only one tab body is composed at a time. The hidden tab's fields are not drawn, but
        // their values survive in the holders above.
        if (activeTab == 0) {
            // Tab 1: Citizen News Citizen Report
            // Media Upload Box
            Surface(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surface,
                border = androidx.compose.foundation.BorderStroke(
                    1.dp, MaterialTheme.colorScheme.outline
                )
            ) {
                // clickable comes before padding in the chain, so the whole padded box, not just
                // its contents, opens the picker.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // OpenDocument takes MIME types as an array. This tab accepts any
                            // video or image type; the stringer tab accepts only images.
                            mediaPickerLauncher.launch(arrayOf("video/*", "image/*"))
                        }
                        .padding(20.dp),
                    horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Both icons are decoration with a null content description; the text below
                    // carries the meaning for accessibility services.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = androidx.compose.ui.Alignment.Top
                    ) {
                        Icon(
                            imageVector = Icons.Filled.PhotoCamera,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = MelsarioCrimson
                        )
                        Icon(
                            imageVector = Icons.Filled.VideoLibrary,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = MelsarioNavy
                        )
                    }

                    // The label text and its colour both depend on selectedMediaUri. Clearing it,
                    // by a cancelled pick or the confirmation button, turns both back to the
                    // prompt.
                    Text(
                        text = if (selectedMediaUri != null) {
                            "मीडिया संलग्न: ${selectedMediaUri?.lastPathSegment}"
                        } else {
                            "वीडियो या फोटो जोड़ें (टैप करें)"
                        },
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = if (selectedMediaUri != null) Color(0xFF16A34A) else MaterialTheme.colorScheme.onSurface
                    )
                    // The duration range is guidance text only; nothing here checks the picked
                    // file beyond the picker's MIME filter.
                    Text(
                        text = "स्थानीय घटना स्थल का स्पष्ट वीडियो (15-60 सेकंड) या फोटो",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // Input Fields Headline
            OutlinedTextField(
                value = headline,
                onValueChange = { headline = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("ख़बर या घटना का शीर्षक (Headline)") },
                placeholder = { Text("जैसे: पथरा चौक पर वाहनों की लंबी कतार, ट्रैफिक जाम") }
            )

            // Bound to the same state as the stringer work-area field, so editing one edits the
            // other. This field is one of the two required for a news submit.
            OutlinedTextField(
                value = locationArea,
                onValueChange = { locationArea = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("कहाँ हुई यह घटना? (स्थान / मोहल्ला / चौक)") },
                placeholder = { Text("जैसे: आरती चौक, बुजुर्ग घाट, नेशनल हाईवे-24...") }
            )

            // Details are not checked before sending, so a tip can go out with this field empty.
            OutlinedTextField(
                value = details,
                onValueChange = { details = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("विस्तृत जानकारी (Details)") },
                placeholder = { Text("घटना के पीछे का कारण, प्रशासनिक रवैया या संबंधित तथ्य...") },
                minLines = 3
            )

            // Name & Contact
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = androidx.compose.ui.Alignment.Top
            ) {
                // weight(1f) on both fields splits the row width equally between name and phone.
                // Neither is checked on this tab before sending.
                OutlinedTextField(
                    value = reporterName,
                    onValueChange = { reporterName = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("नाम") }
                )

                // Accepts any text; no keyboard type or format rule is set on either tab.
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("मोबाइल नंबर") }
                )
            }

            // Declaration Box
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                        androidx.compose.foundation.shape.RoundedCornerShape(6.dp)
                    )
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = androidx.compose.ui.Alignment.Top
            ) {
                // The checkbox is checked only after the required fields, so a blank headline is
                // reported before a missing confirmation.
                Checkbox(
                    checked = isConfirmed,
                    onCheckedChange = { isConfirmed = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = MelsarioNavy
                    )
                )
                // The top padding moves the text down under the Row's Top alignment so it starts
                // level with the checkbox instead of its upper edge.
                Text(
                    text = "मैं पुष्टि करता हूँ कि इस ख़बर/वीडियो में दी गई जानकारी सटीक और मेरे स्थानीय क्षेत्र से संबंधित है। इसमें कोई भ्रामक या प्रचारपरक सामग्री नहीं है।",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }

            // Submit button
            Button(
                onClick = {
                    if (headline.isBlank() || locationArea.isBlank()) {
                        // isBlank also rejects whitespace-only input, so "   " counts as missing.
                        // A blank headline, a blank location or both give this one toast.
                        Toast.makeText(context, "कृपया शीर्षक और स्थान दर्ज करें", Toast.LENGTH_SHORT).show()
                    } else if (!isConfirmed) {
                        // Reached only once headline and location are filled, so the user fills in
                        // fields before being asked to confirm.
                        Toast.makeText(context, "कृपया घोषणा-पत्र को स्वीकार करें", Toast.LENGTH_SHORT).show()
                    } else {
                        // Set before launching so the button disables on the next recomposition
                        // instead of waiting for the coroutine to start.
                        isSubmitting = true
                        // The holders themselves are passed rather than their current strings, so
                        // the submit function sees whatever they hold when it reads them and can
                        // write back to them.
                        coroutineScope.launch {
                            // On success the confirmation card replaces the form; a failed send
                            // keeps the form and its input on screen with the error message.
                            submitCitizenTip(
                                repository, settings, context, headlineState, detailsState, locationAreaState,
                                reporterNameState, phoneState, isSubmittingState, isSubmittedState
                            )
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !isSubmitting,
                shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MelsarioCrimson
                ),
                content = {
                    Text(
                        text = if (isSubmitting) "भेजी जा रही है..." else "संपादकीय टीम को भेजें",
                        fontWeight = FontWeight.Bold
                    )
                }
            )
        } else {
            // Tab 2: Stringer Opt-in Application Form
            // Media Upload Box (Press Card Upload)
            Surface(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surface,
                border = androidx.compose.foundation.BorderStroke(
                    1.dp, MaterialTheme.colorScheme.outline
                )
            ) {
                // Same tap-target layout as the news media box, but the picker is limited to
                // images here.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // A pick here overwrites selectedMediaUri, replacing any photo or
                            // video chosen on the news tab.
                            mediaPickerLauncher.launch(arrayOf("image/*"))
                        }
                        .padding(20.dp),
                    horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.PhotoCamera,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = MelsarioNavy
                    )

                    Text(
                        text = if (selectedMediaUri != null) {
                            "प्रेस आईडी संलग्न: ${selectedMediaUri?.lastPathSegment}"
                        } else {
                            "प्रेस पहचान पत्र (Press ID Card) जोड़ें"
                        },
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = if (selectedMediaUri != null) Color(0xFF16A34A) else MaterialTheme.colorScheme.onSurface
                    )
                    Text(
                        text = "मान्यता प्राप्त प्रेस कार्ड या संस्थान के लेटरहेड का स्पष्ट फोटो",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // These name and phone fields share state with the news tab's pair. On this tab, name,
            // phone and work area must all be non-blank.
            OutlinedTextField(
                value = reporterName,
                onValueChange = { reporterName = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("नाम") }
            )

            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("मोबाइल नंबर") }
            )

            // Same locationArea state as the news location field under a different label; it
            // starts with the district from settings.
            OutlinedTextField(
                value = locationArea,
                onValueChange = { locationArea = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("कार्यक्षेत्र (Beat / ब्लॉक / पंचायत)") },
                placeholder = { Text("जैसे: कानपुर नगर, पिंडरा विकास खंड...") }
            )

            // Free text despite the preset value; the user may clear it, and submit still goes
            // ahead.
            OutlinedTextField(
                value = stringerBeat,
                onValueChange = { stringerBeat = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("रुचि का विषय (Focus Beat)") },
                placeholder = { Text("जैसे: अपराध, कोर्ट-कचहरी, पंचायती राज, खेल...") }
            )

            // Optional text; the two-line minimum only sets the field's starting height.
            OutlinedTextField(
                value = stringerExp,
                onValueChange = { stringerExp = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("अनुभव का ब्यौरा (वेब-लिंक, पूर्व संस्थान का नाम)") },
                minLines = 2
            )

            // Declaration Box
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                content = {
                    Text(
                        text = "मैं घोषणा करता हूँ कि इस आवेदन में दी गई सभी जानकारी मेरी व्यक्तिगत जानकारी पर आधारित है। मैं झूठी जानकारी, भ्रामक या प्रचार से जुड़ी खबरें नहीं भेजूंगा/भेजूंगी और सत्यापन के लिए अपनी पहचान और स्थान प्रमाण के साथ सहयोग करूँगा/करूँगी।",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(8.dp)
                    )
                }
            )

            // Checks only that name, phone and work area are non-blank. This tab has no
            // declaration checkbox, so those three fields are the only check before sending.
            Button(
                onClick = {
                    if (reporterName.isBlank() || phone.isBlank() || locationArea.isBlank()) {
                        // One toast covers all three fields and does not say which one is missing.
                        Toast.makeText(context, "कृपया नाम, फोन और कार्यक्षेत्र दर्ज करें", Toast.LENGTH_SHORT).show()
                    } else {
                        // Shares isSubmitting with the news button, so a send from either tab
                        // disables both buttons, whichever tab is shown afterwards.
                        isSubmitting = true
                        coroutineScope.launch {
                            // The argument order differs from submitCitizenTip and must match this
                            // function's parameter list. The five field holders are all
                            // MutableState<String>, so swapping two would still compile.
                            submitStringerVerification(
                                repository, settings, context, reporterNameState, stringerBeatState, stringerExpState,
                                phoneState, locationAreaState, isSubmittingState, isSubmittedState
                            )
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !isSubmitting,
                shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MelsarioNavy
                ),
                content = {
                    Text(
                        text = if (isSubmitting) "आवेदन भेजा जा रहा है..." else "सत्यापन आवेदन जमा करें",
                        fontWeight = FontWeight.Bold
                    )
                }
            )
        }
    }
}
