/*
 * Shows one article in Compose and loads it through the view model whenever articleId changes. The
 * screen collects the view model's uiState and isBookmarked flows, and a locally remembered
 * text-to-speech controller's state. A when block shows a spinner while loading, an error with a
 * retry button, or a LazyColumn of the article's sections. The top bar holds share and bookmark
 * actions above a thin reading-progress line that follows the list's scroll position. Snackbar
 * messages from the state are shown once and then cleared through the view model.
 */
package com.melsario.reader.feature.article

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melsario.reader.core.designsystem.CompactArticleCard
import com.melsario.reader.core.designsystem.ContentBlockItem
import com.melsario.reader.core.designsystem.MelsarioTtsController
import com.melsario.reader.core.designsystem.MelsarioCrimson
import com.melsario.reader.core.security.SafeUrlValidator

/**
 * The opt-in covers the TopAppBar and TopAppBarDefaults calls, which Material 3 marks as
 * experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArticleScreen(
    articleId: Int,
    viewModel: ArticleViewModel,
    onBackClick: () -> Unit,
    onRelatedArticleClick: (Int) -> Unit
) {
    val context = LocalContext.current
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes with the latest value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val isBookmarked by viewModel.isBookmarked.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    // remember has no keys, so one controller instance lives for the whole time this screen is
    // composed, across article changes.
    val ttsController = remember { MelsarioTtsController(context) }
    val ttsState by ttsController.state.collectAsStateWithLifecycle()

    // Keyed on articleId, so when the id changes the old effect is disposed and playback of the
    // previous article stops; it also stops when the screen leaves composition.
    DisposableEffect(articleId) {
        onDispose { ttsController.stop() }
    }
    // Keyed on Unit, so this runs only when the screen leaves composition, releasing the
    // controller for good.
    DisposableEffect(Unit) {
        onDispose { ttsController.shutdown() }
    }

    // Share of the list scrolled, measured by the first visible item.
    val readingProgress by remember {
        // derivedStateOf re-reads the list state on scroll but only notifies readers when the
        // fraction changes. For example, 11 items with item 5 first visible gives 5 / 10 = 0.5;
        // with one item or none the result is 0.
        derivedStateOf {
            val total = listState.layoutInfo.totalItemsCount
            if (total <= 1) 0f else {
                (listState.firstVisibleItemIndex.toFloat() / (total - 1).coerceAtLeast(1)).coerceIn(0f, 1f)
            }
        }
    }

    // Runs on first composition and again each time articleId changes, so navigating to a related
    // article reuses this screen and reloads.
    LaunchedEffect(articleId) {
        viewModel.loadArticle(articleId)
    }

    // Held only in remember, not in the view model or saved state, so the choice is lost on
    // configuration change or when the screen leaves composition.
    var selectedReaction by remember { mutableStateOf<String?>(null) }

    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is the
    // message cleared. If a new message arrives first, the key changes, this coroutine is
    // cancelled, and the new message is shown instead.
    LaunchedEffect(uiState.snackbarMessage) {
        val message = uiState.snackbarMessage
        if (!message.isNullOrBlank()) {
            snackbarHostState.showSnackbar(message)
            viewModel.dismissSnackbar()
        }
    }

    Scaffold(
        topBar = {
            Column {
                // Until an article with a category is loaded, the title falls back to the fixed
                // Hindi label.
                TopAppBar(
                    title = {
                        Text(uiState.article?.category?.nameHi ?: "समाचार", maxLines = 1)
                    },
                    navigationIcon = {
                        IconButton(onClick = onBackClick) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "वापस")
                        }
                    },
                    actions = {
                        IconButton(onClick = {
                            runCatching {
                                // runCatching catches any Throwable from sharing, so a failure
                                // shows a toast instead of crashing the screen.
                                viewModel.shareArticle(context)
                            }.onFailure {
                                Toast.makeText(context, "Share unavailable", Toast.LENGTH_SHORT).show()
                            }
                        }) {
                            Icon(Icons.Default.Share, contentDescription = "शेयर")
                        }

                        IconButton(onClick = { viewModel.toggleBookmark() }) {
                            // The icon follows the isBookmarked flow, so it changes only after
                            // toggleBookmark updates that flow.
                            Icon(
                                imageVector = if (isBookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                                contentDescription = "बुकमार्क"
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onBackground
                    )
                )

                // The lambda form lets the indicator read readingProgress itself, so a scroll
                // change does not force the whole top bar to recompose.
                LinearProgressIndicator(
                    progress = { readingProgress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp),
                    color = MelsarioCrimson,
                    trackColor = MaterialTheme.colorScheme.outline
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        when {
            // Branch order sets precedence: loading wins over an error, and an error wins over
            // content.
            uiState.isLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }

            uiState.errorMessage != null -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // uiState is a delegated property and cannot be smart-cast, so the null
                        // fallback is needed even inside the non-null branch.
                        Text(
                            uiState.errorMessage ?: "",
                            color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Spacer(Modifier.height(14.dp))
                        // Retry calls loadArticle with the same id directly; the LaunchedEffect
                        // does not rerun because articleId is unchanged.
                        Button(onClick = { viewModel.loadArticle(articleId) }) {
                            Text("पुनः प्रयास")
                        }
                    }
                }
            }

            else -> {
                val article = uiState.article
                // If nothing is loading, there is no error and the article is still null, the
                // content area is left empty.
                if (article != null) {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Stable string keys let the LazyColumn keep item state and scroll
                        // position when optional items appear or disappear.
                        item(key = "breadcrumb") {
                            BreadcrumbBar(article = article)
                        }

                        item(key = "header_meta") {
                            ArticleTagAndTime(article = article)
                        }

                        item(key = "headline") {
                            ArticleHeadline(article = article)
                        }

                        // Optional items change totalItemsCount, which also shifts the
                        // reading-progress fraction.
                        if (article.summary.isNotBlank()) {
                            item(key = "summary_box") {
                                SummaryBox(text = article.summary)
                            }
                        }

                        item(key = "byline") {
                            // Following a reporter only shows a toast; a blank author name gives
                            // the unavailable message.
                            BylineSection(
                                article = article,
                                onFollowReporterClick = {
                                    article.authorName.takeIf { it.isNotBlank() }?.let { reporter ->
                                        Toast.makeText(context, "Following @$reporter", Toast.LENGTH_SHORT).show()
                                    } ?: Toast.makeText(context, "Reporter follow unavailable", Toast.LENGTH_SHORT).show()
                                }
                            )
                        }

                        item(key = "tts_player_card") {
                            // Play or pause is chosen from the isPlaying value in the state when
                            // the click happens; playing always passes the whole article to the
                            // controller.
                            TtsPlayerCard(
                                article = article,
                                state = ttsState,
                                onPlayPause = {
                                    if (ttsState.isPlaying) ttsController.pause() else ttsController.playArticle(article)
                                },
                                onStop = { ttsController.stop() },
                                onSpeedChange = { speed -> ttsController.setSpeed(speed) }
                            )
                        }

                        if (!article.thumbnailUrl.isNullOrBlank()) {
                            item(key = "featured_image") {
                                FeaturedImage(article = article)
                            }
                        }

                        // Keys are built from the block's position, so they are unique within the
                        // list. Links inside blocks are opened through
                        // SafeUrlValidator.openInCustomTab.
                        itemsIndexed(article.blocks, key = { index, _ -> "block_$index" }) { _, block ->
                            ContentBlockItem(
                                block = block,
                                onLinkClick = { url -> SafeUrlValidator.openInCustomTab(context, url) }
                            )
                        }

                        // Reaction selection is hoisted into selectedReaction above, so the card
                        // only reports the choice and shows what it is given.
                        item(key = "reader_reactions_card") {
                            ReaderReactionsCard(
                                selectedReaction = selectedReaction,
                                onReactionSelected = { reaction -> selectedReaction = reaction }
                            )
                        }

                        // ArticleShareCard returns a value that is called with this item's
                        // LazyItemScope as its argument.
                        item(key = "bottom_share_bar") {
                            ArticleShareCard(
                                context = context,
                                article = article
                            )(this)
                        }

                        // The first related article is offered as the next story and is also
                        // listed again among the related cards below.
                        if (article.related.isNotEmpty()) {
                            // Read once outside the item so that the click lambda captures a fixed
                            // article.
                            val nextStory = article.related.first()
                            item(key = "next_story_cta") {
                                NextStoryCta(
                                    nextStory = nextStory,
                                    onClick = { onRelatedArticleClick(nextStory.id) }
                                )
                            }

                            item(key = "related_header") {
                                RelatedSectionHeader()
                            }

                            // LazyColumn keys must be unique, so two related entries with the same
                            // id would make the list throw.
                            items(article.related, key = { "rel_${it.id}" }) { item ->
                                CompactArticleCard(
                                    article = item,
                                    onClick = { onRelatedArticleClick(item.id) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
