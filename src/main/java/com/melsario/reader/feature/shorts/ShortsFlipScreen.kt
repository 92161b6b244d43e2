package com.melsario.reader.feature.shorts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melsario.reader.core.designsystem.MelsarioTtsController
import com.melsario.reader.feature.home.HomeViewModel

private object ShortsFlipSpec {
  val CardRadius = 10.dp
  val CardOuterPage = 14.dp
  val CardVerticalGap = 4.dp
  val CardBorder = 1.5.dp
  val LoadingCenterPadding = 24.dp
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
  // Created once for this composition, with the context from the first composition, and shut down
  // when the screen leaves composition.
  val ttsController = remember { MelsarioTtsController(context) }
  DisposableEffect(Unit) { onDispose { ttsController.shutdown() } }

  // Order is lead, then latest, then each section's articles. The cached list is used only when
  // all three are empty. distinctBy keeps the first copy of an id, so with lead id 5 and latest
  // [5, 7] the result is [5, 7], and the lead stays at page 0.
  val stories = remember(uiState.lead, uiState.latest, uiState.sections, cachedLatest) {
    buildList {
      uiState.lead?.let { add(it) }
      addAll(uiState.latest)
      uiState.sections.forEach { section -> addAll(section.articles) }
      if (isEmpty()) addAll(cachedLatest)
    }.distinctBy { it.id }
  }

  when {
    // The spinner shows only when there is nothing to display, so stories already loaded stay
    // visible during a refresh.
    uiState.isLoading && stories.isEmpty() -> {
      Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
      }
    }

    // Reached only when loading has finished and every source, the cache included, is empty.
    stories.isEmpty() -> {
      Box(
        modifier = modifier
          .fillMaxSize()
          .padding(ShortsFlipSpec.LoadingCenterPadding),
        contentAlignment = Alignment.Center
      ) {
        Text(
          text = "संक्षिप्त कार्ड्स के लिए अभी कोई खबर उपलब्ध नहीं है।",
          style = MaterialTheme.typography.bodyLarge
        )
      }
    }

    else -> {
      // The count is a lambda, so the pager follows later changes in the size of stories.
      val pagerState = rememberPagerState(pageCount = { stories.size })
      VerticalPager(
        state = pagerState,
        modifier = modifier
          .fillMaxSize()
          .padding(ShortsFlipSpec.CardOuterPage)
      ) { page ->
        val article = stories[page]
        Card(
          modifier = Modifier
            .fillMaxSize()
            .padding(vertical = ShortsFlipSpec.CardVerticalGap),
          shape = RoundedCornerShape(ShortsFlipSpec.CardRadius),
          colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
          elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
          border = BorderStroke(ShortsFlipSpec.CardBorder, MaterialTheme.colorScheme.outline)
        ) {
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
