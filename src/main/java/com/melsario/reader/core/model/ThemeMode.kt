package com.melsario.reader.core.model

/** Theme preference with its Hindi label. */
enum class ThemeMode(val labelHi: String) {
    /**
     * Declaration order fixes each ordinal and the order of entries.
     */
    SYSTEM("सिस्टम"),
    LIGHT("दिन (क्रीम)"),
    SEPIA("सेपिया (पठन)"),
    DARK("रात (डार्क)"),
}
