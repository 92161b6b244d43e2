/*
 * Shows a section heading with its category's Hindi name that, when a matching category tab
 * exists, scrolls the pager to that tab.
 */
package com.melsario.reader.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import com.melsario.reader.core.designsystem.WebsiteSectionHeader
import com.melsario.reader.core.model.HomeSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.SectionHeaderItem(
    tabPages: List<HomeTabPage>,
    scope: CoroutineScope,
    section: HomeSection,
    pagerState: PagerState,
) {
    // Tabs match by category slug, and indexOfFirst returns -1 when none does.
    val tabIdx = tabPages.indexOfFirst { it is HomeTabPage.CategoryTab && it.category.slug == section.category.slug }
    WebsiteSectionHeader(
        title = section.category.nameHi,
        onOpenCategory = if (tabIdx >= 0) {
            {
                // Launched in scope because the pager scroll suspends.
                scope.launch { scrollToTab(pagerState, tabIdx) }
            }
        } else {
            null
        },
    )
}
