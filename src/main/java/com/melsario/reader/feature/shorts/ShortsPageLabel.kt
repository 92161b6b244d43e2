/*
 * Draws one label with a one-based position such as "3 / 10" and a Hindi swipe-up hint.
 */
package com.melsario.reader.feature.shorts

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melsario.reader.core.model.ArticleCard

@Composable
internal fun ShortsPageLabel(
    pageIndex: Int,
    stories: List<ArticleCard>,
) {
    Text(
        text = "${pageIndex + 1} / ${stories.size} · ऊपर स्वाइप करें",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelMedium,
    )
}
