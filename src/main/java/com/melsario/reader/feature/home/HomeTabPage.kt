package com.melsario.reader.feature.home

import com.melsario.reader.core.model.Category

/**
 * यह sealed interface Home उपयोगों के बीच स्पष्ट अनुबंध (contract) बनाता है।
 */
sealed interface HomeTabPage {

	data class CategoryTab(val category: Category) : HomeTabPage {
		override val titleHi: String get() = category.nameHi
	}

	data object Trending : HomeTabPage {
		override val titleHi: String = "लोकप्रिय (Top)"
	}

	data object FactCheck : HomeTabPage {
		override val titleHi: String = "फैक्ट-चेक"
	}

	data object ForYou : HomeTabPage {
		override val titleHi: String = "मुख्य पृष्ठ"
	}

	/**
	 * Each tab supplies its own Hindi title, and CategoryTab reads it from its category on every
	 * access.
	 */
	val titleHi: String
}
