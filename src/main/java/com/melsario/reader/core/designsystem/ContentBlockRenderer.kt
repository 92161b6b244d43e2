/*
 * Turns each ContentBlock into native Compose UI: ContentBlockItem picks one private view per
 * block kind, and the paragraph, callout, quote and list views all pass their InlineSpan lists
 * through rememberStyledSpans to get an AnnotatedString. Link taps travel outward through the
 * single onLinkClick callback handed down from ContentBlockItem, and no view opens a URL itself.
 * URLs are checked with SafeUrlValidator.isSafeHttpsUrl in two places: per span inside
 * rememberStyledSpans, and per block in the embed and PDF views, which draw nothing when the check
 * fails. Colours come from MaterialTheme, except callouts, which pick light or dark constants from
 * the system setting.
 */
package com.melsario.reader.core.designsystem

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.melsario.reader.core.model.CalloutVariant
import com.melsario.reader.core.model.ContentBlock
import com.melsario.reader.core.model.InlineSpan
import com.melsario.reader.core.security.SafeUrlValidator

/**
 * Compose renderer for the structured [ContentBlock] model.
 * Blocks are rendered natively rather than as HTML, and only links that
 * pass [SafeUrlValidator] are forwarded to onLinkClick.
 */
@Composable
fun ContentBlockItem(
    block: ContentBlock,
    onLinkClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Heading, Image and Table receive no onLinkClick, so nothing inside them can raise a link
    // click; every other branch forwards the caller's modifier and callback unchanged.
    when (block) {
        is ContentBlock.Heading -> HeadingBlockView(block = block, modifier = modifier)
        is ContentBlock.Paragraph -> ParagraphBlockView(
            block = block,
            onLinkClick = onLinkClick,
            modifier = modifier,
        )
        is ContentBlock.Callout -> CalloutBlockView(
            block = block,
            onLinkClick = onLinkClick,
            modifier = modifier,
        )
        is ContentBlock.Image -> ImageBlockView(block = block, modifier = modifier)
        is ContentBlock.Quote -> QuoteBlockView(
            block = block,
            onLinkClick = onLinkClick,
            modifier = modifier,
        )
        is ContentBlock.BulletList -> ListBlockView(
            block = block,
            onLinkClick = onLinkClick,
            modifier = modifier,
        )
        is ContentBlock.Table -> TableBlockView(block = block, modifier = modifier)
        is ContentBlock.Embed -> EmbedBlockView(
            block = block,
            onLinkClick = onLinkClick,
            modifier = modifier,
        )
        is ContentBlock.PdfDocument -> PdfBlockView(
            block = block,
            onLinkClick = onLinkClick,
            modifier = modifier,
        )
        // Divider is matched as a value rather than with is, and no data is read from it; the
        // vertical padding is appended after whatever the caller's modifier already holds.
        ContentBlock.Divider -> HorizontalDivider(
            modifier = modifier.padding(vertical = 10.dp),
            thickness = 1.dp,
            color = MaterialTheme.colorScheme.outline,
        )
    }
}

@Composable
private fun HeadingBlockView(
    block: ContentBlock.Heading,
    modifier: Modifier = Modifier,
) {
    // Level 2 maps to headlineSmall and level 3 to titleLarge; every other value, including 1, 4,
    // 0 or any out-of-range number, falls back to titleMedium.
    val style = when (block.level) {
        2 -> MaterialTheme.typography.headlineSmall
        3 -> MaterialTheme.typography.titleLarge
        else -> MaterialTheme.typography.titleMedium
    }
    // The gap above (10dp) is five times the gap below (2dp), so the heading sits closer to the
    // content that follows it than to what precedes it.
    Text(
        text = block.text,
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 2.dp),
        color = MaterialTheme.colorScheme.onBackground,
        style = style,
    )
}

@Composable
private fun ParagraphBlockView(
    block: ContentBlock.Paragraph,
    onLinkClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Paragraph links take the theme primary colour and highlighted spans the secondaryContainer
    // background; the callout view passes different colours for the same kinds of span.
    val annotated = rememberStyledSpans(
        spans = block.spans,
        linkColor = MaterialTheme.colorScheme.primary,
        highlightBg = MaterialTheme.colorScheme.secondaryContainer,
        onLinkClick = onLinkClick,
    )
    Text(
        text = annotated,
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.bodyLarge,
    )
}

@Composable
private fun CalloutBlockView(
    block: ContentBlock.Callout,
    onLinkClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The device dark-mode setting is read directly, so callout colours follow the system setting
    // rather than whichever colour scheme MaterialTheme currently supplies.
    val isDark = isSystemInDarkTheme()
    // Each variant yields a background, one accent used for the border, the label and link colour,
    // and a fixed label text; the destructured Triple keeps the three together. Because the when
    // is used as an expression with no else, a new CalloutVariant will not compile until it gets a
    // branch here.
    val (bgColor, accentColor, labelPrefix) = when (block.variant) {
        CalloutVariant.ANALOGY -> Triple(
            if (isDark) AnalogyBgDark else AnalogyBgLight,
            if (isDark) AnalogyBorderDark else AnalogyBorderLight,
            "दैनिक जीवन से उदाहरण",
        )
        CalloutVariant.UPDATE -> Triple(
            if (isDark) UpdateBgDark else UpdateBgLight,
            if (isDark) UpdateBorderDark else UpdateBorderLight,
            "संपादकीय सूचना",
        )
        CalloutVariant.KEY_POINTS -> Triple(
            if (isDark) KeyPointsBgDark else KeyPointsBgLight,
            if (isDark) KeyPointsBorderDark else KeyPointsBorderLight,
            "महत्वपूर्ण बिंदु",
        )
    }

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = bgColor),
        border = BorderStroke(1.5.dp, accentColor),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            // The label line is the variant label, a middle dot, then block.title; with an empty
            // title the line still ends in the separator " · ".
            Text(
                text = "$labelPrefix · ${block.title}",
                color = accentColor,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(Modifier.height(6.dp))
            // Links inside a callout reuse the accent colour so they match the border, and
            // highlights use surfaceVariant in place of secondaryContainer.
            val annotated = rememberStyledSpans(
                spans = block.spans,
                linkColor = accentColor,
                highlightBg = MaterialTheme.colorScheme.surfaceVariant,
                onLinkClick = onLinkClick,
            )
            Text(
                text = annotated,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

@Composable
private fun ImageBlockView(
    block: ContentBlock.Image,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // The content description prefers alt and falls back to the caption when alt is blank; if
        // both are blank it is still a string, never null. Every image is forced into a 16:9 box
        // and cropped to fill it, and the surfaceVariant background shows wherever no image pixels
        // are drawn.
        AsyncImage(
            model = block.url,
            contentDescription = block.alt.ifBlank { block.caption },
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        // Blank parts are dropped and the credit gets a fixed prefix. With caption "A" and credit
        // "B" the line reads "A · " followed by the prefixed "B"; with only a credit it is the
        // prefixed credit alone; with neither, no Spacer or Text is emitted.
        val captionParts = listOfNotNull(
            block.caption.takeIf { it.isNotBlank() },
            block.credit.takeIf { it.isNotBlank() }?.let { "स्रोत: $it" },
        )
        if (captionParts.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = captionParts.joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun QuoteBlockView(
    block: ContentBlock.Quote,
    onLinkClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding is applied after background in the chain, so the tinted rounded box covers the 14dp
    // padding area as well as the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                shape = RoundedCornerShape(8.dp),
            )
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The accent bar has a fixed 48dp height and does not grow with the quote text.
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(48.dp)
                .background(MelsarioCrimson, RoundedCornerShape(2.dp)),
        )
        Spacer(Modifier.width(12.dp))
        Column {
            // Rich spans win; an empty span list falls back to block.text as one unstyled span, so
            // a quote that carries only plain text still renders. The attribution line below
            // appears only when non-blank and is prefixed with an em dash.
            val annotated = rememberStyledSpans(
                spans = block.spans.ifEmpty { listOf(InlineSpan(block.text)) },
                linkColor = MaterialTheme.colorScheme.primary,
                highlightBg = MaterialTheme.colorScheme.secondaryContainer,
                onLinkClick = onLinkClick,
            )
            Text(
                text = annotated,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge.copy(fontStyle = FontStyle.Italic),
            )
            if (block.attribution.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "— ${block.attribution}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

@Composable
private fun ListBlockView(
    block: ContentBlock.BulletList,
    onLinkClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // items and richItems are parallel lists that may differ in length; looping to the longer
        // one drops no entry. Example: 3 items and 2 richItems give 3 rows, the third built from
        // items[2].
        val maxItems = maxOf(block.items.size, block.richItems.size)
        (0 until maxItems).forEach { index ->
            val bullet = if (block.ordered) "${index + 1}." else "•"
            // A non-empty rich entry wins; otherwise the plain item becomes one unstyled span. If
            // the rich entry is empty and items has nothing at this index, the row shows only its
            // marker with empty text.
            val spans = block.richItems.getOrNull(index)?.takeIf { it.isNotEmpty() }
                ?: listOf(InlineSpan(block.items.getOrNull(index).orEmpty()))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // The fixed 26dp marker column makes every item's text start at the same offset,
                // whether the marker is a bullet or a number.
                Text(
                    text = bullet,
                    modifier = Modifier.width(26.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                val annotated = rememberStyledSpans(
                    spans = spans,
                    linkColor = MaterialTheme.colorScheme.primary,
                    highlightBg = MaterialTheme.colorScheme.secondaryContainer,
                    onLinkClick = onLinkClick,
                )
                // weight(1f) gives the text whatever width the marker leaves, so long items wrap
                // inside the row instead of pushing past it.
                Text(
                    text = annotated,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}

@Composable
private fun TableBlockView(
    block: ContentBlock.Table,
    modifier: Modifier = Modifier,
) {
    // A table with no rows renders nothing, not even its caption.
    if (block.rows.isEmpty()) return
    val hScroll = rememberScrollState()

    Column(modifier = modifier.fillMaxWidth()) {
        if (block.caption.isNotBlank()) {
            Text(
                text = block.caption,
                modifier = Modifier
                    .padding(bottom = 6.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleSmall,
            )
        }

        // Scrolling is applied to the column that holds all rows, so every row moves sideways
        // together; border and clip follow it in the chain.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(hScroll)
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.outline,
                    shape = RoundedCornerShape(8.dp),
                )
                .clip(RoundedCornerShape(8.dp)),
        ) {
            block.rows.forEachIndexed { rowIdx, row ->
                val isHeader = rowIdx < block.headerRows
                // Stripes alternate by absolute row index, headers included: with one header row,
                // rows 1 and 3 get surface and rows 2 and 4 the translucent surfaceVariant.
                val rowBg = when {
                    isHeader -> MaterialTheme.colorScheme.secondaryContainer
                    rowIdx % 2 == 1 -> MaterialTheme.colorScheme.surface
                    else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
                }

                Row(
                    modifier = Modifier.background(rowBg),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each row draws just the cells it has, each sized by its own text within 110
                    // to 240dp, so rows need not hold the same number of cells.
                    row.forEach { cell ->
                        Text(
                            text = cell,
                            modifier = Modifier
                                .widthIn(min = 110.dp, max = 240.dp)
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            color = if (isHeader) MaterialTheme.colorScheme.onSecondaryContainer
                            else MaterialTheme.colorScheme.onSurface,
                            fontWeight = if (isHeader) FontWeight.Bold else FontWeight.Normal,
                            style = if (isHeader) MaterialTheme.typography.titleSmall
                            else MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                // Dividers go only between rows, so none is drawn after the last row and none at
                // all for a one-row table.
                if (rowIdx < block.rows.lastIndex) {
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.outline,
                    )
                }
            }
        }
    }
}

@Composable
private fun EmbedBlockView(
    block: ContentBlock.Embed,
    onLinkClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A URL that fails the check removes the whole embed, so the click handler below only ever
    // sees a URL that passed.
    if (!SafeUrlValidator.isSafeHttpsUrl(block.url)) return
    // lowercase() ignores the device locale, so provider matching is case-insensitive on exact
    // names; an unknown or empty provider gets the generic external-media label.
    val label = when (block.provider.lowercase()) {
        "youtube" -> "YouTube वीडियो"
        "twitter", "x" -> "X (Twitter) पोस्ट"
        "instagram" -> "Instagram पोस्ट"
        "facebook" -> "Facebook पोस्ट"
        else -> "बाहरी मीडिया लिंक"
    }
    // The click lambda is remembered with both the callback and the block as keys, so a new lambda
    // is built only when one of them changes between recompositions.
    val handleClick = remember(onLinkClick, block) {
        { onLinkClick(block.url) }
    }
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = handleClick),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(
                text = label,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleSmall,
            )
            if (block.caption.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = block.caption,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.height(6.dp))
            // The full URL is printed after a fixed prompt, so the destination is visible on the
            // card before it is tapped.
            Text(
                text = "सुरक्षित ब्राउज़र टैब में खोलें: ${block.url}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun PdfBlockView(
    block: ContentBlock.PdfDocument,
    onLinkClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // As with embeds, a URL that fails the check hides the card entirely, and the remembered click
    // handler forwards only a URL that passed.
    if (!SafeUrlValidator.isSafeHttpsUrl(block.url)) return
    val handleClick = remember(onLinkClick, block) {
        { onLinkClick(block.url) }
    }
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = handleClick),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The badge uses the crimson colour constant with white content colour, so the "PDF"
            // text reads white whichever theme is active.
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = MelsarioCrimson,
                contentColor = Color.White,
            ) {
                Text(
                    text = "PDF",
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                )
            }
            // weight(1f) gives the title column the width left after the badge, so long titles
            // wrap instead of overflowing the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = block.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = "दस्तावेज़ देखने हेतु टैप करें",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Builds a fresh AnnotatedString on each call; only the per-link listener objects are remembered,
 * which works because buildAnnotatedString inlines its builder into this composable. Spans are
 * appended in order, each inside its own style scope, so no style carries over from one span to
 * the next.
 */
@Composable
private fun rememberStyledSpans(
    spans: List<InlineSpan>,
    linkColor: Color,
    highlightBg: Color,
    onLinkClick: (String) -> Unit,
): AnnotatedString = buildAnnotatedString {
    spans.forEach { span ->
        val link = span.link?.takeIf { SafeUrlValidator.isSafeHttpsUrl(it) }
        // Null and Unspecified fields leave an attribute to the enclosing Text style, so a span
        // with no flags inherits everything. A link is always coloured and underlined: a bold link
        // span gets linkColor, Bold and Underline; a plain span with underline set gets only
        // Underline.
        val spanStyle = SpanStyle(
            color = if (link != null) linkColor else Color.Unspecified,
            fontWeight = if (span.bold) FontWeight.Bold else null,
            fontStyle = if (span.italic) FontStyle.Italic else null,
            background = if (span.highlight) highlightBg else Color.Unspecified,
            textDecoration = if (link != null || span.underline) TextDecoration.Underline else null,
        )
        // For links the style goes into TextLinkStyles, so the link annotation itself carries the
        // look in place of a separate withStyle scope.
        if (link != null) {
            val linkStyles = TextLinkStyles(style = spanStyle)
            // The listener is remembered with the callback and URL as keys, so the same instance
            // is reused while neither changes.
            val onClick = remember(onLinkClick, link) {
                LinkInteractionListener { onLinkClick(link) }
            }
            // The URL doubles as the annotation tag, and a tap calls the listener, which passes
            // the checked URL to onLinkClick.
            withLink(
                LinkAnnotation.Clickable(
                    tag = link,
                    styles = linkStyles,
                    linkInteractionListener = onClick,
                ),
            ) {
                append(span.text)
            }
        } else {
            // Non-link spans only get the visual style, with no annotation attached, so tapping
            // them does nothing.
            withStyle(spanStyle) {
                append(span.text)
            }
        }
    }
}
