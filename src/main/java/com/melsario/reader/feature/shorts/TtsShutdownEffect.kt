/*
 * Disposal result that shuts the given TTS controller down once its DisposableEffect leaves
 * composition.
 */
package com.melsario.reader.feature.shorts

import androidx.compose.runtime.DisposableEffectResult
import com.melsario.reader.core.designsystem.MelsarioTtsController

internal class TtsShutdownEffect(
    private val ttsController: MelsarioTtsController,
) : DisposableEffectResult {
    override fun dispose() {
        ttsController.shutdown()
    }
}
