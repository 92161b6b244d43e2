/*
 * Compose pieces for article lists: a large lead card, a compact row card and a section header.
 * Both cards draw the breaking badge, category and relative time through CardMetaLine. Both also
 * read LocalDataSaver and drop the thumbnail when it is on. Each card takes an onClick and a
 * caller modifier, and fills the available width.
 */
package com.melsario.reader.core.designsystem

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.melsario.reader.core.model.ArticleCard

/**
 * Category line with a breaking badge and the relative publish time, shared by the article cards.
 */
@Composable
private fun CardMetaLine(article: ArticleCard) {
    // spacedBy adds the 6dp gap only between children, so without the badge the meta text starts
    // flush.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The red badge appears only on breaking stories.
        if (article.isBreaking) {
            Text(
                text = "ब्रेकिंग",
                modifier = Modifier
                    .background(MelsarioCrimson, RoundedCornerShape(3.dp))
                    .padding(horizontal = 5.dp, vertical = 1.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // Kept to one line with an ellipsis so a long category name cannot push the time onto a
        // second line. A blank publishedAt shows formatHindiTimeAgo's just-now text.
        Text(
            text = "${article.category.nameHi} · ${formatHindiTimeAgo(article.publishedAt)}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Large card for the lead story: 16:9 picture, headline, summary and meta line. With data saver on
 * the picture is left out.
 */
@Composable
fun LeadArticleCard(
    article: ArticleCard,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Because onClick is passed to Card, the whole card is the tap target. The caller's modifier
    // comes first and fillMaxWidth is added after it.
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        // A null, empty or whitespace-only URL, or data saver being on, drops the picture, and the
        // card then begins with the text column.
        if (!article.thumbnailUrl.isNullOrBlank() && !LocalDataSaver.current) {
            // aspectRatio takes the height from the width: a 360dp-wide card gives a 202.5dp-tall
            // picture. Crop fills that box, and surfaceVariant shows until the picture loads.
            AsyncImage(
                model = article.thumbnailUrl,
                contentDescription = article.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop,
            )
        }
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            CardMetaLine(article)
            // The headline has no line limit, so a lead title is always shown in full.
            Text(
                text = article.title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineMedium,
            )
            // A blank summary adds no empty text; otherwise the summary is cut to three lines.
            if (article.summary.isNotBlank()) {
                Text(
                    text = article.summary,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * List row: meta line and headline on the left, a small thumbnail on the right (left out with data
 * saver on or when the story has none).
 */
@Composable
fun CompactArticleCard(
    article: ArticleCard,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // weight(1f) gives this column the width left after the fixed 96dp thumbnail, so long
            // titles wrap instead of pushing the picture out of the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                CardMetaLine(article)
                Text(
                    text = article.title,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // This is the same check as on the lead card; without the picture the text column
            // takes the whole row.
            if (!article.thumbnailUrl.isNullOrBlank() && !LocalDataSaver.current) {
                // There is no content description because the headline beside the picture already
                // names the story.
                AsyncImage(
                    model = article.thumbnailUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .size(width = 96.dp, height = 72.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * Section title with the crimson accent bar; the "सभी देखें" action shows only when
 * onOpenCategory is given.
 */
@Composable
fun WebsiteSectionHeader(
    title: String,
    onOpenCategory: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 4 by 22dp crimson accent bar at the start of the row.
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(22.dp)
                .background(MelsarioCrimson, RoundedCornerShape(2.dp)),
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) pushes the optional action to the row's end, and a long title wraps in front
        // of it.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        // A null callback leaves out the button, so the title gets all the remaining width.
        if (onOpenCategory != null) {
            TextButton(onClick = onOpenCategory) {
                Text("सभी देखें ›", color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
