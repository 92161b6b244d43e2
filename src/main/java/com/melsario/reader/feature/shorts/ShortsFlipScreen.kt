/*
 * Shows the home feed's articles as full-screen cards in a vertical pager. The screen merges the
 * view model's live state with its cached latest list into one deduplicated story list, then picks
 * one of three views: a spinner, an empty message or the pager. Every page renders
 * ArticleCardContent with the same read-aloud controller, which is created once for the screen.
 * Each card's play or pause state is derived from that controller's single state stream.
 */
package com.melsario.reader.feature.shorts

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.melsario.reader.core.designsystem.LocalDataSaver
import com.melsario.reader.core.designsystem.MelsarioCrimson
import com.melsario.reader.core.designsystem.MelsarioTtsController
import com.melsario.reader.core.designsystem.formatHindiTimeAgo
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.model.ArticleDetail
import com.melsario.reader.feature.home.HomeViewModel

/**
 * Dimensions for the pager, the cards and the empty message, kept together so the layout is tuned
 * in one place.
 */
private object ShortsFlipSpec {
  val CardRadius = 10.dp
  val CardOuterPadding = 14.dp
  val CardVerticalGap = 4.dp
  val CardBorder = 1.5.dp
  val EmptyMessagePadding = 24.dp
}

@Composable
fun ShortsFlipScreen(
  viewModel: HomeViewModel,
  onArticleClick: (Int) -> Unit,
  modifier: Modifier = Modifier
) {
  val context = LocalContext.current
  val uiState by viewModel.uiState.collectAsStateWithLifecycle()
  val cachedLatest by viewModel.cachedLatest.collectAsStateWithLifecycle()
  // remember has no keys, so this controller lives as long as the screen and is shared by every
  // page. The cards therefore read one playback state rather than each holding its own.
  val ttsController = remember { MelsarioTtsController(context) }
  // A DisposableEffect block must return a disposal result, so the cleanup comes from
  // TtsShutdownEffect. Keyed on Unit, it runs once and disposes only when the screen leaves
  // composition.
  DisposableEffect(Unit) { TtsShutdownEffect(ttsController) }

  // Rebuilt only when one of the four keyed inputs changes. The order is lead, then latest, then
  // each section's articles. cachedLatest is added only when all live sources are empty.
  // distinctBy keeps the first occurrence: if the lead has id 7 and latest also contains id 7, the
  // story stays at page 0 and the later copy is dropped.
  val stories = remember(uiState.lead, uiState.latest, uiState.sections, cachedLatest) {
    buildList {
      uiState.lead?.let { add(it) }
      addAll(uiState.latest)
      uiState.sections.forEach { section -> addAll(section.articles) }
      if (isEmpty()) addAll(cachedLatest)
    }.distinctBy { it.id }
  }

  when {
    // The spinner appears only when nothing can be shown. During a refresh with stories already
    // present, the pager stays visible.
    uiState.isLoading && stories.isEmpty() -> {
      Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
      }
    }

    // Reached when loading has finished or not started and there are still no live or cached
    // stories.
    stories.isEmpty() -> {
      Box(
        modifier = modifier
          .fillMaxSize()
          .padding(ShortsFlipSpec.EmptyMessagePadding),
        contentAlignment = Alignment.Center
      ) {
        Text(
          text = "संक्षिप्त कार्ड्स के लिए अभी कोई खबर उपलब्ध नहीं है।",
          style = MaterialTheme.typography.bodyLarge
        )
      }
    }

    else -> {
      // The page count follows the story list's size, and a page index maps directly to a position
      // in stories.
      val pagerState = rememberPagerState(pageCount = { stories.size })
      VerticalPager(
        state = pagerState,
        modifier = modifier
          .fillMaxSize()
          .padding(ShortsFlipSpec.CardOuterPadding)
      ) { page ->
        val article = stories[page]
        // Elevation is zero, so the outline border alone separates the card from the background.
        // The vertical padding leaves a gap between neighbouring pages.
        Card(
          modifier = Modifier
            .fillMaxSize()
            .padding(vertical = ShortsFlipSpec.CardVerticalGap),
          shape = RoundedCornerShape(ShortsFlipSpec.CardRadius),
          colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
          elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
          border = BorderStroke(ShortsFlipSpec.CardBorder, MaterialTheme.colorScheme.outline)
        ) {
          // The page index and the full list are passed on so the card can show its position
          // label.
          ArticleCardContent(
            article = article,
            index = page,
            allArticles = stories,
            onArticleClick = onArticleClick,
            ttsController = ttsController,
            context = context
          )
        }
      }
    }
  }
}

/**
 * One shorts card: picture (left out with data saver on), category with the "n / total" label,
 * headline, summary and byline, then the read-aloud and open-article buttons. Read aloud hands the
 * card's title and summary to the shared controller, keyed by the article id, so a paused card
 * resumes where it stopped and any other card starts afresh.
 */
@Composable
private fun ArticleCardContent(
  article: ArticleCard,
  index: Int,
  allArticles: List<ArticleCard>,
  onArticleClick: (Int) -> Unit,
  ttsController: MelsarioTtsController,
  context: Context
) {
  val ttsState by ttsController.state.collectAsStateWithLifecycle()
  // Both conditions must hold. A paused state, or one playing a different article, shows the
  // listen button on this card.
  val isReadingThis = ttsState.isPlaying && ttsState.activeArticleId == article.id
  Column(modifier = Modifier.fillMaxSize()) {
    // The picture is skipped when the URL is null or blank, or when data saver is on. In those
    // cases the text column takes the freed height.
    if (!article.thumbnailUrl.isNullOrBlank() && !LocalDataSaver.current) {
      AsyncImage(
        model = ImageRequest.Builder(context).data(article.thumbnailUrl).crossfade(true).build(),
        contentDescription = article.title,
        contentScale = ContentScale.Crop,
        modifier = Modifier
          .fillMaxWidth()
          .aspectRatio(16f / 9f)
          .background(MaterialTheme.colorScheme.surfaceVariant)
      )
    }
    // weight(1f) lets the text take the remaining height, which keeps the button row pinned to the
    // card's bottom.
    Column(
      modifier = Modifier
        .weight(1f)
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
          text = article.category.nameHi,
          modifier = Modifier.weight(1f),
          color = MelsarioCrimson,
          style = MaterialTheme.typography.labelLarge,
          fontWeight = FontWeight.Bold
        )
        ShortsPageLabel(pageIndex = index, stories = allArticles)
      }
      Text(
        text = article.title,
        style = MaterialTheme.typography.headlineSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurface
      )
      // With fill = false the summary may shrink and be cut with an ellipsis when space runs
      // short, but it never stretches to fill empty space.
      Text(
        text = article.summary,
        modifier = Modifier.weight(1f, fill = false),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurface,
        overflow = TextOverflow.Ellipsis
      )
      Text(
        text = "${article.authorName} · ${formatHindiTimeAgo(article.publishedAt)}",
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant
      )
    }
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 12.dp),
      horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
      OutlinedButton(
        onClick = {
          if (isReadingThis) {
            // Pauses only when this card's article is the one playing.
            ttsController.pause()
          } else {
            // Builds the detail object only from the fields the card already has, so playback
            // needs no extra load.
            ttsController.playArticle(
              ArticleDetail(
                id = article.id,
                title = article.title,
                slug = article.slug,
                summary = article.summary,
                category = article.category
              )
            )
          }
        },
        modifier = Modifier.weight(1f)
      ) {
        // The icon has no description because the text beside it already names the action.
        Icon(
          imageVector = if (isReadingThis) Icons.Filled.Pause else Icons.Filled.VolumeUp,
          contentDescription = null,
          modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(text = if (isReadingThis) "रोकें" else "सुनें")
      }
      // Hands only the article id to the caller, which decides how to open the full story.
      Button(
        onClick = { onArticleClick(article.id) },
        modifier = Modifier.weight(1f),
        colors = ButtonDefaults.buttonColors(containerColor = MelsarioCrimson)
      ) {
        Text(text = "पूरी खबर पढ़ें")
      }
    }
  }
}
