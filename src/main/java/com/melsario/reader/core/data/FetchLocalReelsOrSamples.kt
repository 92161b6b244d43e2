/*
 * Builds the local reels list. It asks the API for up to eight articles for a district, or for the
 * latest home-feed items when there is no usable district code. It turns those articles into reel
 * items with a shared sample video and counters derived from position. When the request fails or
 * returns no articles, it returns two fixed sample reels instead.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.model.LocalReelItem

suspend fun fetchLocalReelsOrSamples(districtName: String?, districtCode: Int?, repository: MelsarioRepository): List<LocalReelItem> {
    // A null or blank name falls back to a fixed label, which is used for item locations and in
    // the sample titles.
    val safeDistrictName = districtName?.takeIf { it.isNotBlank() } ?: "स्थानीय क्षेत्र"
    
    // Public sample clips used as the reel videos
    val blazesSampleVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerBlazes.mp4"
    val escapesSampleVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerEscapes.mp4"

    // Any exception from either request is caught and treated as an empty result, which leads to
    // the sample reels below.
    val articles = runCatching {
        // A zero or negative code is treated as missing, so the home feed is used.
        if (districtCode != null && districtCode > 0) {
            repository.api.getArticles(districtCode = districtCode, limit = 8).data
        } else {
            repository.api.getHomeFeed().data.latest.take(8)
        }
    }.getOrElse { emptyList() }

    if (articles.isNotEmpty()) {
        // Views repeat every six items: index 2 gives 35 views, 216 likes and 96 comments, index 5
        // gives 50 views, and index 6 wraps back to 25.
        return articles.mapIndexed { index, article ->
            LocalReelItem(
                id = article.id,
                title = article.title,
                videoUrl = blazesSampleVideoUrl,
                thumbnailUrl = article.thumbnailUrl,
                viewCount = index * 5 % 30 + 25,
                location = article.locations.firstOrNull()?.districtName ?: safeDistrictName,
                authorName = "तहसील मुख्यालय",
                authorRole = article.authorName.takeIf { it.isNotBlank() } ?: "संवाददाता",
                isVerified = true,
                likeCount = 142 + index * 37,
                commentCount = 58 + index * 19,
                publishedAtText = article.publishedAt
            )
        }
    }

    // Sample reels shown when no articles are available
    return listOf(
        LocalReelItem(
            id = 1,
            title = "$safeDistrictName: मुख्य बाज़ार में नई यातायात व्यवस्था लागू, प्रशासन ने जारी किए दिशा-निर्देश",
            videoUrl = blazesSampleVideoUrl,
            thumbnailUrl = null,
            viewCount = 30,
            location = safeDistrictName,
            authorName = "सदर क्षेत्र",
            authorRole = "सुनील यादव",
            isVerified = true,
            likeCount = 384,
            commentCount = 145,
            publishedAtText = "आज, 10:30 AM"
        ),
        LocalReelItem(
            id = 2,
            title = "$safeDistrictName: कृषि उपज मंडी में नई फसलों की बंपर आवक, व्यापारियों और किसानों में उत्साह",
            videoUrl = escapesSampleVideoUrl,
            thumbnailUrl = null,
            viewCount = 45,
            location = safeDistrictName,
            authorName = "कृषि मंडी",
            authorRole = "दीपक जोशी",
            isVerified = true,
            likeCount = 512,
            commentCount = 230,
            publishedAtText = "आज, 09:15 AM"
        )
    )
}
