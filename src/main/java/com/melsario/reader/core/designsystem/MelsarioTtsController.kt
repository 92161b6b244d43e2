/*
 * Reads an article or a headlines bulletin aloud with Android's TextToSpeech, one sentence at a
 * time, and publishes progress as a StateFlow of TtsPlaybackState. The play methods build the
 * sentences list and call speakFromIndex(0), which queues one sentence under the id "utt_<index>".
 * The progress listener parses that id back to update the state and, when a sentence finishes,
 * speaks the next one, so playback advances itself. The sentences list is shared by the public
 * calls and the engine's listener, and nothing is spoken until the init callback has set the
 * language.
 */
package com.melsario.reader.core.designsystem

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.model.ArticleDetail
import com.melsario.reader.core.model.ContentBlock
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MelsarioTtsController(context: Context) {
    private val _state = MutableStateFlow(TtsPlaybackState())
    val state: StateFlow<TtsPlaybackState> = _state.asStateFlow()

    private var tts: TextToSpeech? = null
    /**
     * Stays false if the engine fails to start or hi-IN is missing or unsupported; speakFromIndex
     * then returns without speaking.
     */
    private var isInitialized = false

    // Sentences loaded for the current play session
    private var sentences: List<String> = emptyList()

    init {
        tts = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = tts?.setLanguage(Locale("hi", "IN"))
                isInitialized = result != TextToSpeech.LANG_NOT_SUPPORTED && result != TextToSpeech.LANG_MISSING_DATA
                tts?.setSpeechRate(_state.value.speed)

                // Set up sentence-by-sentence auto-advancing listener
                tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String?) {
                        // An id such as "utt_3" gives idx 3 and currentIndex 4, because the state
                        // counts sentences from 1. Ids without this form are ignored.
                        utteranceId?.removePrefix("utt_")?.toIntOrNull()?.let { idx ->
                            _state.update {
                                it.copy(
                                    isPlaying = true,
                                    isPaused = false,
                                    currentSentence = sentences.getOrNull(idx) ?: "",
                                    currentIndex = idx + 1
                                )
                            }
                        }
                    }

                    override fun onDone(utteranceId: String?) {
                        utteranceId?.removePrefix("utt_")?.toIntOrNull()?.let { idx ->
                            if (idx >= sentences.lastIndex) {
                                _state.update {
                                    it.copy(
                                        isPlaying = false,
                                        isPaused = false,
                                        currentSentence = "ऑडियो बुलेटिन समाप्त हुआ",
                                        currentIndex = sentences.size
                                    )
                                }
                            } else {
                                speakFromIndex(idx + 1)
                            }
                        }
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onError(utteranceId: String?) {
                        // Clears the flags but does not move to the next sentence, so playback
                        // halts on the failed sentence.
                        _state.update { it.copy(isPlaying = false, isPaused = false) }
                    }
                })
            }
        }
    }

    fun playArticle(article: ArticleDetail) {
        val currentState = _state.value
        // Resumes only the same article after pause(). A currentIndex of 4 gives resumeIdx 3, so
        // the interrupted sentence restarts from its beginning.
        if (currentState.activeArticleId == article.id && currentState.isPaused && sentences.isNotEmpty()) {
            // Resume from the start of the current sentence.
            val resumeIdx = (currentState.currentIndex - 1).coerceAtLeast(0)
            speakFromIndex(resumeIdx)
            return
        }

        // Start a new playthrough: Break article details down into clean Hindi reading sentences
        val textParts = mutableListOf<String>()
        textParts.add(article.title)
        if (article.summary.isNotBlank()) {
            textParts.add(article.summary)
        }
        article.blocks.forEach { block ->
            when (block) {
                is ContentBlock.Heading -> textParts.add(block.text)
                is ContentBlock.Paragraph -> textParts.add(block.text)
                is ContentBlock.Callout -> textParts.add("${block.title}। ${block.text}")
                is ContentBlock.Quote -> textParts.add(block.text)
                is ContentBlock.BulletList -> block.items.forEach { item -> textParts.add(item) }
                // Other block types are skipped for a clean reading stream
                else -> {}
            }
        }

        // Sentence splitter for Hindi (splits after Danda '।', standard punctuation or newlines)
        val parsedSentences = textParts.flatMap { part ->
            part.split(Regex("(?<=[।.?!\\n])\\s+"))
                .map { it.trim() }
                .filter { it.isNotBlank() && it.length >= 2 }
        }

        // The split above keeps each delimiter with its sentence, so "नमस्ते। कैसे हो?" becomes
        // "नमस्ते।" and "कैसे हो?". Pieces shorter than two characters are dropped. If nothing
        // remains, the previous sentences and state are left untouched.
        if (parsedSentences.isEmpty()) return

        sentences = parsedSentences
        // currentIndex stays 0 until onStart reports the first sentence. activeArticleId is what a
        // later playArticle call compares to decide whether to resume.
        _state.update {
            it.copy(
                isPlaying = true,
                isPaused = false,
                currentIndex = 0,
                totalSentences = parsedSentences.size,
                activeArticleId = article.id
            )
        }
        speakFromIndex(0)
    }

    fun playHeadlinesBulletin(articles: List<ArticleCard>) {
        // An empty list returns without touching the current playback.
        if (articles.isEmpty()) return

        val textParts = mutableListOf<String>()
        textParts.add("प्रकाशन ऑडियो समाचार बुलेटिन में आपका स्वागत है। मुख्य सुर्खियां इस प्रकार हैं।")
        // Only the first 10 articles are read. The danda separators split each item into number,
        // category, title and summary sentences.
        articles.take(10).forEachIndexed { idx, art ->
            textParts.add("खबर संख्या ${idx + 1}। ${art.category.nameHi} से। ${art.title}। ${art.summary}")
        }
        textParts.add("प्रकाशन समाचार बुलेटिन समाप्त हुआ। धन्यवाद।")

        val parsedSentences = textParts.flatMap { part ->
            part.split(Regex("(?<=[।.?!\\n])\\s+"))
                .map { it.trim() }
                .filter { it.isNotBlank() && it.length >= 2 }
        }

        sentences = parsedSentences
        // The -1 id never equals a real article in the resume check, so a paused bulletin restarts
        // rather than resumes.
        _state.update {
            it.copy(
                isPlaying = true,
                isPaused = false,
                currentIndex = 0,
                totalSentences = parsedSentences.size,
                activeArticleId = -1 // Identify this as a headlines bulletin
            )
        }
        speakFromIndex(0)
    }

    fun pause() {
        // Flushes the engine's queue. currentIndex and activeArticleId are kept so playArticle can
        // resume.
        tts?.stop()
        _state.update { it.copy(isPlaying = false, isPaused = true, currentSentence = "ऑडियो बुलेटिन रोका गया (Paused)") }
    }

    fun stop() {
        tts?.stop()
        _state.update {
            // Resets everything except speed, so isPaused becomes false and the next playArticle
            // starts over even though sentences is kept.
            TtsPlaybackState(speed = it.speed) // Keep speed settings
        }
    }

    fun setSpeed(newSpeed: Float) {
        // Keeps the rate between 0.75 and 1.5, where 1.0 is the engine's normal rate. For example,
        // 2.0 becomes 1.5.
        val clamped = newSpeed.coerceIn(0.75f, 1.5f)
        tts?.setSpeechRate(clamped)
        val currentlyPlaying = _state.value.isPlaying
        // Read before the state update. While playing, the current sentence restarts so the new
        // rate is heard at once. When paused, the rate is only stored and applied at the next
        // speakFromIndex.
        val currentIdx = (_state.value.currentIndex - 1).coerceAtLeast(0)

        _state.update { it.copy(speed = clamped) }

        if (currentlyPlaying && sentences.isNotEmpty()) {
            // Re-speak current sentence with the new speed
            speakFromIndex(currentIdx)
        }
    }

    /**
     * Stops any utterance and then releases the engine's resources.
     */
    fun shutdown() {
        tts?.stop()
        tts?.shutdown()
    }

    private fun speakFromIndex(index: Int) {
        // Out-of-range indexes are ignored, so an index equal to sentences.size speaks nothing.
        if (!isInitialized || index < 0 || index >= sentences.size) return
        val text = sentences[index]
        tts?.setSpeechRate(_state.value.speed)
        // QUEUE_FLUSH drops whatever was still queued. The "utt_" prefix must match what the
        // listener removes, or progress updates stop.
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utt_$index")
    }
}

/**
 * Playback snapshot. currentIndex is 1-based (0 before the first sentence starts); activeArticleId
 * is the article being read, -1 for the headlines bulletin, null when nothing is loaded.
 */
data class TtsPlaybackState(
    val isPlaying: Boolean = false,
    val isPaused: Boolean = false,
    val currentSentence: String = "",
    val currentIndex: Int = 0,
    val totalSentences: Int = 0,
    val activeArticleId: Int? = null,
    val speed: Float = 1.0f,
) {
    /** Share of sentences reached, 0–100. */
    val progressPercent: Int
        get() = if (totalSentences <= 0) 0 else (currentIndex * 100 / totalSentences).coerceIn(0, 100)
}
