/*
 * Lists district choices inside the dropdown's column. A fixed first entry passes null to
 * viewModel.onDistrictSelected, and one entry follows for each district in the UI state. Each
 * click reports the choice first and then clears the shared expanded flag.
 */
package com.melsario.reader.feature.local

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
internal fun ColumnScope.DistrictDropdownMenu(
    viewModel: LocalNewsViewModel,
    districtDropdownExpanded: MutableState<Boolean>,
    uiState: State<LocalNewsUiState>,
) {
    // Every item uses this one lambda, so each pick closes the menu the same way.
    val closeAfterPick: () -> Unit = { districtDropdownExpanded.value = false }
    DropdownMenuItem(
        text = { Text("संपूर्ण राज्य") },
        onClick = {
            viewModel.onDistrictSelected(null)
            closeAfterPick()
        },
    )
    // If the district list is empty, only the null entry appears.
    uiState.value.districts.forEach { district ->
        DropdownMenuItem(
            text = { DistrictItemText(district) },
            onClick = {
                viewModel.onDistrictSelected(district)
                closeAfterPick()
            },
        )
    }
}
