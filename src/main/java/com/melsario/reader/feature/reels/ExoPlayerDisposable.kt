/*
 * Releases the wrapped ExoPlayer when the Compose DisposableEffect that returned this object is
 * disposed.
 */
package com.melsario.reader.feature.reels

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(private val exoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
