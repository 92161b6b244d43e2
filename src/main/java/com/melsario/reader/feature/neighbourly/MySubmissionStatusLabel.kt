/*
 * Draws a small bold label for the status of the user's own submission, with the caller supplying
 * both the wording and the colour.
 */
package com.melsario.reader.feature.neighbourly

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun MySubmissionStatusLabel(statusLabel: String, statusColor: Color) {
    // Only the text itself is tinted, with no background, so the padding just adds spacing around
    // it.
    Text(
        text = statusLabel,
        color = statusColor,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 3.dp)
    )
}
