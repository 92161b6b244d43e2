/*
 * Lays out two equal-width tappable tiles side by side in a lazy-list row. The navy tile hands the
 * text-to-speech controller a list of headlines to read, while the crimson tile just calls
 * onOpenShortsFlip. Both tiles reuse SpeakerBadge with a Hindi label and 6 dp padding.
 */
package com.melsario.reader.feature.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melsario.reader.core.designsystem.MelsarioCrimson
import com.melsario.reader.core.designsystem.MelsarioNavy
import com.melsario.reader.core.designsystem.MelsarioTtsController

@Composable
internal fun LazyItemScope.QuickActionBarItem(
    displayLead: com.melsario.reader.core.model.ArticleCard?,
    displayLatest: List<com.melsario.reader.core.model.ArticleCard>,
    ttsController: MelsarioTtsController,
    onOpenShortsFlip: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) on both tiles splits the width left after the 10 dp gap evenly, so each tile
        // gets half.
        Surface(
            Modifier
                .weight(1f)
                .clickable(
                    onClick = {
                        // Lead story (if any) followed by the latest headlines.
                        ttsController.playHeadlinesBulletin(
                            buildList {
                                // A null lead adds nothing, so the list starts with the first
                                // latest headline; with a lead and three latest items, the list
                                // holds four.
                                displayLead?.let(::add)
                                addAll(displayLatest)
                            },
                        )
                    },
                ),
            shape = RoundedCornerShape(6.dp),
            color = MelsarioNavy,
            contentColor = Color.White,
        ) {
            SpeakerBadge(
                label = "सुनें",
                modifier = Modifier.padding(6.dp),
            )
        }
        // The click is passed straight through, so nothing is built or read here before
        // onOpenShortsFlip runs.
        Surface(
            Modifier
                .weight(1f)
                .clickable(onClick = onOpenShortsFlip),
            shape = RoundedCornerShape(6.dp),
            color = MelsarioCrimson,
            contentColor = Color.White,
        ) {
            SpeakerBadge(
                label = "शॉर्ट्स",
                modifier = Modifier.padding(6.dp),
            )
        }
    }
}
