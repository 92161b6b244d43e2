package com.melsario.reader.feature.local

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.melsario.reader.core.model.LgdDistrict

// The view model loads the states itself when it is created, so the screen does not call
// loadStates() again.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocalNewsScreen(
    viewModel: LocalNewsViewModel,
    onArticleClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val settings = viewModel.userSettings.collectAsStateWithLifecycle()
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val pagedArticles = viewModel.localArticlesFlow.collectAsLazyPagingItems()
    val stateDropdownExpanded = remember { mutableStateOf(false) }
    val districtDropdownExpanded = remember { mutableStateOf(false) }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(
                text = "स्थानीय खबरें",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.primary,
            )
        }
        item {
            ExposedDropdownMenuBox(
                expanded = stateDropdownExpanded.value,
                onExpandedChange = { stateDropdownExpanded.value = it && uiState.value.states.isNotEmpty() },
            ) {
                OutlinedTextField(
                    value = settings.value.selectedStateName?.takeIf { it.isNotBlank() } ?: "राज्य चुनें",
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("राज्य") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = stateDropdownExpanded.value) },
                    singleLine = true,
                    enabled = uiState.value.states.isNotEmpty(),
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                        .fillMaxWidth(),
                )
                ExposedDropdownMenu(
                    expanded = stateDropdownExpanded.value,
                    onDismissRequest = { stateDropdownExpanded.value = false },
                ) {
                    uiState.value.states.forEach { state ->
                        DropdownMenuItem(
                            text = { Text(state.stateName) },
                            onClick = {
                                viewModel.onStateSelected(state)
                                stateDropdownExpanded.value = false
                            },
                        )
                    }
                }
            }
        }
        item {
            ExposedDropdownMenuBox(
                expanded = districtDropdownExpanded.value,
                onExpandedChange = { districtDropdownExpanded.value = it && uiState.value.districts.isNotEmpty() },
            ) {
                DistrictDropdownField(settings, uiState, districtDropdownExpanded, viewModel)
            }
        }
        if (uiState.value.isLoadingStates) {
            item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
        }

        val refresh = pagedArticles.loadState.refresh
        when {
            refresh is LoadState.Loading && pagedArticles.itemCount == 0 -> item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }
            refresh is LoadState.Error && pagedArticles.itemCount == 0 -> item {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    Text("स्थानीय खबरें लोड नहीं हो सकीं। इंटरनेट जांचें।", color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { pagedArticles.retry() }) { Text("फिर से कोशिश करें") }
                }
            }
            refresh is LoadState.NotLoading && pagedArticles.itemCount == 0 -> item {
                Text(
                    text = "इस क्षेत्र की अभी कोई खबर नहीं है।",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        items(pagedArticles.itemCount) { index ->
            PagedArticleItem(pagedArticles, index, onArticleClick)
        }
        if (pagedArticles.loadState.append is LoadState.Loading) {
            item {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

@Composable
internal fun DistrictItemText(district: LgdDistrict) {
    Text(district.districtName)
}
