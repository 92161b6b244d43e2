/*
 * Suspends while the pager animates to the page at tabIdx.
 */
package com.melsario.reader.feature.home

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToTab(
    pagerState: PagerState,
    tabIdx: Int,
) {
    pagerState.animateScrollToPage(tabIdx)
}
