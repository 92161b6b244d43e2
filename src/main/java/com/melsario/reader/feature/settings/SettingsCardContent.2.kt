package com.melsario.reader.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melsario.reader.core.model.UserSettings

@Composable
private fun ColumnScope.SettingsCardContent(
    viewModel: SettingsViewModel,
    settings: State<UserSettings>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "पठन मोड, थीम एवं अक्षर आकार",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "रंग थीम (Day / Sepia / Night)",
            style = MaterialTheme.typography.labelLarge,
        )
        // FlowRow moves chips to a new line when the row runs out of width, so long labels stay
        // readable on narrow screens.
        FlowRow(
            modifier = Modifier.padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The label `when` has no else branch, so adding an AppTheme entry fails to compile
            // until it is given a label here.
            AppTheme.entries.forEach { theme ->
                FilterChip(
                    selected = settings.value.theme == theme,
                    onClick = remember(viewModel, theme) {
                        {
                            viewModel.updateSettings {
                                // The `this.` is required: the lambda parameter is also named
                                // theme, so a bare `theme` would resolve to the parameter, not the
                                // receiver's property.
                                this.theme = theme
                            }
                        }
                    },
                    label = {
                        Text(
                            when (theme) {
                                AppTheme.DAY -> "Day"
                                AppTheme.SEPIA -> "Sepia"
                                AppTheme.NIGHT -> "Night"
                            },
                        )
                    },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "हिंदी अक्षर आकार (Font Size)",
            style = MaterialTheme.typography.labelLarge,
        )
        FlowRow(
            modifier = Modifier.padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The label `when` has no else branch, so a new FontSize entry needs a label below
            // before this compiles.
            FontSize.entries.forEach { size ->
                FilterChip(
                    selected = settings.value.fontSize == size,
                    onClick = remember(viewModel, size) {
                        {
                            // The click handlers are built through remember keyed on viewModel and
                            // the chip's value, so each chip keeps one handler across
                            // recompositions.
                            viewModel.updateSettings {
                                fontSize = size
                            }
                        }
                    },
                    label = {
                        Text(
                            when (size) {
                                FontSize.SMALL -> "Sm"
                                FontSize.MEDIUM -> "Md"
                                FontSize.LARGE -> "Lg"
                                FontSize.XL -> "XL"
                            },
                        )
                    },
                )
            }
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
        // Data saver toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column all the width the Switch leaves, so the long
            // description wraps instead of squeezing the Switch.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "डेटा सेवर मोड (Low-Data Mode)",
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    "धीमे इंटरनेट पर मोबाइल डेटा बचाने के लिए सूची में चित्र केवल टैप करने पर लोड करें",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Switch(
                checked = settings.value.dataSaverEnabled,
                onCheckedChange = remember(viewModel) {
                    // Remembering the bound reference per viewModel hands the Switch the same
                    // callback instance across recompositions.
                    viewModel::setDataSaverEnabled
                },
            )
        }
    }
}
