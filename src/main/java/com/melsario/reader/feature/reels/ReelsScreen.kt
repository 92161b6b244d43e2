package com.melsario.reader.feature.reels

import android.view.TextureView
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.melsario.reader.core.designsystem.MelsarioCrimson
import com.melsario.reader.core.model.LocalReelItem
import com.melsario.reader.feature.home.HomeViewModel

/**
 * The district's reels as a vertical pager, one reel per page. Only the page in view plays; the
 * others hold their player paused until scrolled to.
 */
@Composable
fun ReelsScreen(viewModel: HomeViewModel, modifier: Modifier = Modifier) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val settings by viewModel.userSettings.collectAsStateWithLifecycle()
    val reels = uiState.localReels

    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.VideoLibrary, contentDescription = null, tint = MelsarioCrimson, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(6.dp))
            Text(
                text = "स्थानीय रील • ${settings.selectedDistrictName?.takeIf { it.isNotBlank() } ?: "स्थानीय क्षेत्र"}",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
        }
        when {
            uiState.isLoading && reels.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            reels.isEmpty() -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text("आपके क्षेत्र की कोई रील अभी उपलब्ध नहीं है।", style = MaterialTheme.typography.bodyLarge)
            }
            else -> {
                val pagerState = rememberPagerState(pageCount = { reels.size })
                VerticalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                    ReelPage(reel = reels[page], isCurrent = pagerState.currentPage == page)
                }
            }
        }
    }
}

@Composable
private fun ReelPage(reel: LocalReelItem, isCurrent: Boolean) {
    val context = LocalContext.current
    // One player per reel; a new url builds a new player, and the old one is released on leaving.
    val player = remember(reel.videoUrl) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(reel.videoUrl))
            repeatMode = Player.REPEAT_MODE_ONE
            prepare()
        }
    }
    DisposableEffect(player) { ExoPlayerDisposable(player) }
    var isPlaying by remember(player) { mutableStateOf(false) }
    LaunchedEffect(player, isCurrent) { isPlaying = isCurrent }
    LaunchedEffect(player, isPlaying) { player.playWhenReady = isPlaying }

    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f).background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            key(player) {
                AndroidView(
                    factory = { ctx -> TextureView(ctx).also { player.setVideoTextureView(it) } },
                    modifier = Modifier.fillMaxWidth().aspectRatio(9f / 16f, matchHeightConstraintsFirst = true)
                )
            }
            FilledIconButton(
                onClick = { isPlaying = !isPlaying },
                modifier = Modifier.align(Alignment.BottomStart).padding(12.dp)
            ) {
                Icon(
                    imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "रोकें" else "चलाएं"
                )
            }
        }
        Text(reel.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 3)
        Text("📍 ${reel.location}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "${reel.authorName} • ${reel.authorRole}",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold
            )
            if (reel.isVerified) {
                Spacer(Modifier.width(4.dp))
                Icon(Icons.Filled.Verified, contentDescription = "सत्यापित", tint = Color(0xFF1D9BF0), modifier = Modifier.size(16.dp))
            }
        }
        Text(
            text = "👁 ${reel.viewCount}K व्यूज़  •  ❤ ${reel.likeCount}  •  💬 ${reel.commentCount}" +
                (reel.publishedAtText?.let { "  •  $it" } ?: ""),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
