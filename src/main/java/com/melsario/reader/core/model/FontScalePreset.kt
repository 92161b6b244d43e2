/*
 * Reader text-size choices, each pairing a scale multiplier with a Hindi label.
 */
package com.melsario.reader.core.model

enum class FontScalePreset(val scale: Float, val labelHi: String) {
    SMALL(0.92f, "छोटा"),
    NORMAL(1.0f, "सामान्य"),
    LARGE(1.15f, "बड़ा"),
    EXTRA_LARGE(1.30f, "अति बड़ा"),
}
