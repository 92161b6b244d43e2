/*
 * Draws a read-only outlined text field that anchors an exposed dropdown, and the menu that this
 * field opens. The field shows the chosen district name from the settings. The expanded flag is
 * one shared MutableState: the trailing icon reads it, a dismiss request clears it, and
 * DistrictDropdownMenu gets it so each pick can close the menu. The field is disabled while the UI
 * state lists no districts.
 */
package com.melsario.reader.feature.local

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.melsario.reader.core.model.UserSettings

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.DistrictDropdownField(
    settings: State<UserSettings>,
    uiState: State<LocalNewsUiState>,
    districtDropdownExpanded: MutableState<Boolean>,
    viewModel: LocalNewsViewModel,
) {
    // A null or blank selectedDistrictName shows the same text as the menu's first entry. For
    // example, "" or "  " shows that text instead of an empty field. onValueChange does nothing
    // because the field is read-only.
    OutlinedTextField(
        value = settings.value.selectedDistrictName?.takeIf { it.isNotBlank() } ?: "संपूर्ण राज्य",
        onValueChange = {},
        readOnly = true,
        label = { Text("जिला") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = districtDropdownExpanded.value) },
        singleLine = true,
        enabled = uiState.value.districts.isNotEmpty(),
        modifier = Modifier
            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
            .fillMaxWidth(),
    )

    // Visibility follows the shared flag, and a dismiss request sets the flag to false.
    ExposedDropdownMenu(
        expanded = districtDropdownExpanded.value,
        onDismissRequest = { districtDropdownExpanded.value = false },
    ) {
        // The items clear the same flag after each selection.
        DistrictDropdownMenu(viewModel, districtDropdownExpanded, uiState)
    }
}
