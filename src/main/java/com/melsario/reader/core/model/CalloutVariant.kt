/*
 * Closed set of three callout kinds, so an exhaustive when over it must handle each constant.
 */
package com.melsario.reader.core.model

enum class CalloutVariant { ANALOGY, KEY_POINTS, UPDATE }
