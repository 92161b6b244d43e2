/*
 * Repository that joins the network API, the Room database, private image files and the settings
 * store for the reader screens. Feed, category and bookmark lists are read from the database as
 * Flows, and the refresh and toggle methods write to those same tables, which pushes updated lists
 * to observers. Most network reads are wrapped in Result, so failures reach callers as values
 * instead of exceptions. Bookmarking copies an article's images into a private folder and saves
 * the full article as JSON, so it can be read again offline; unbookmarking deletes those files
 * before deleting the row.
 */
package com.melsario.reader.core.data

import android.content.Context
import com.melsario.reader.BuildConfig
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.melsario.reader.core.database.BookmarkedArticleEntity
import com.melsario.reader.core.database.CachedArticleEntity
import com.melsario.reader.core.database.CategoryEntity
import com.melsario.reader.core.database.MelsarioDatabase
import com.melsario.reader.core.database.RecentSearchEntity
import com.melsario.reader.core.model.AppConfigPayload
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.model.ArticleDetail
import com.melsario.reader.core.model.ArticleLocation
import com.melsario.reader.core.model.AuthResponse
import com.melsario.reader.core.model.BreakingNewsItem
import com.melsario.reader.core.model.Category
import com.melsario.reader.core.model.CommunityPostItem
import com.melsario.reader.core.model.CommunitySubmitRequest
import com.melsario.reader.core.model.CommunitySubmitResponse
import com.melsario.reader.core.model.ContentBlock
import com.melsario.reader.core.model.GoogleAuthRequest
import com.melsario.reader.core.model.HomeFeedPayload
import com.melsario.reader.core.model.LgdDistrict
import com.melsario.reader.core.model.LgdState
import com.melsario.reader.core.model.LocalReelItem
import com.melsario.reader.core.model.LocalUtilityPayload
import com.melsario.reader.core.model.LoginRequest
import com.melsario.reader.core.model.RegisterRequest
import com.melsario.reader.core.model.StaticPageDetail
import com.melsario.reader.core.network.MelsarioApiService
import com.melsario.reader.core.security.SafeUrlValidator
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Marked as a singleton, so one instance and one offline image folder are shared by every caller;
 * the api and db properties are internal so other classes in the module can reach them through
 * this object.
 */
@Singleton
class MelsarioRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val api: MelsarioApiService,
    private val okHttpClient: OkHttpClient,
    internal val db: MelsarioDatabase,
    private val json: Json,
    private val settingsDataStore: UserSettingsDataStore,
) {
    // ── Helper: Get offline images directory ─────────────────────────────
    private fun getOfflineImagesDir(): File {
        // Uses the app's private internal storage, so other apps cannot read the files and they
        // are removed when the app is uninstalled.
        val dir = File(context.filesDir, "offline_images")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The directory is returned even if mkdirs fails; a later file write then throws, and
        // downloadImageToPrivateStorage turns that into null.
        return dir
    }

    // ── Categories ────────────────────────────────────────────────────────
    fun observeCategories(): Flow<List<Category>> =
        db.categoryDao().observeCategories().map { list ->
            list.map { Category(it.id, it.nameHi, it.nameEn, it.slug, it.sortOrder) }
        }

    // ── Feed ─────────────────────────────────────────────────────────────
    fun observeCachedHomeLatest(): Flow<List<ArticleCard>> =
        db.cachedArticleDao().observeFeed(FEED_HOME_LATEST).map { rows ->
            rows.map { it.toArticleCard() }
        }

    /**
     * Network, database and settings work in this class runs on Dispatchers.IO, so these suspend
     * functions can be called from the main thread.
     */
    suspend fun refreshHomeFeed(): Result<HomeFeedPayload> = withContext(Dispatchers.IO) {
        runCatching {
            // An exception from the API call or the database write is caught by runCatching and
            // comes back as a failed Result; on failure the existing cached feed is left
            // untouched.
            val payload = api.getHomeFeed().data
            val now = System.currentTimeMillis()
            val cached = buildList {
                // The lead story gets sort index 0 and the latest items follow from 1, so a lead
                // plus three latest items are stored as indexes 0, 1, 2 and 3; without a lead the
                // latest items still start at 1.
                payload.lead?.let { add(it.toCachedEntity(FEED_HOME_LATEST, 0, now)) }
                payload.latest.forEachIndexed { i, a -> add(a.toCachedEntity(FEED_HOME_LATEST, i + 1, now)) }
            }
            // An empty payload does not replace the feed, so a blank server reply cannot wipe the
            // offline copy.
            if (cached.isNotEmpty()) db.cachedArticleDao().replaceFeed(FEED_HOME_LATEST, cached)
            payload
        }
    }

    suspend fun refreshCategories(): Result<List<Category>> = withContext(Dispatchers.IO) {
        runCatching {
            val cats = api.getCategories().data
            // Server categories are written with the same five fields that observeCategories reads
            // back, so the new list reaches observers through the database Flow as well as through
            // the return value.
            db.categoryDao().upsertAll(cats.map { CategoryEntity(it.id, it.nameHi, it.nameEn, it.slug, it.sortOrder) })
            cats
        }
    }

    suspend fun fetchBreakingNews(): Result<List<BreakingNewsItem>> = withContext(Dispatchers.IO) {
        // Breaking news is not cached; a failed call yields a failed Result and there is nothing
        // to fall back on.
        runCatching { api.getBreakingNews().data }
    }

    // ── Paged articles ────────────────────────────────────────────────────
    fun getArticlesPager(categorySlug: String? = null, stateCode: Int? = null, districtCode: Int? = null): Flow<PagingData<ArticleCard>> =
        Pager(PagingConfig(pageSize = 15, enablePlaceholders = false)) {
            // Pager calls this factory again each time the data is invalidated, so every refresh
            // gets a new paging source with the same filters; null filters are passed through as
            // they are.
            CursorArticlesPagingSource(api, categorySlug, stateCode, districtCode)
        }.flow

    /**
     * Search results are paged 15 at a time with placeholders off, like the article pager, and
     * each page is fetched from the network for the given query.
     */
    fun getSearchPager(query: String): Flow<PagingData<ArticleCard>> =
        Pager(PagingConfig(pageSize = 15, enablePlaceholders = false)) { SearchArticlesPagingSource(api, query) }.flow

    // ── Article Detail ────────────────────────────────────────────────────
    suspend fun getArticleDetail(articleId: Int): Result<ArticleDetail> = withContext(Dispatchers.IO) {
        // The network is tried first, so a successful reply is returned even for a bookmarked
        // article and shows remote image URLs, not the saved local copies.
        val networkResult = runCatching { api.getArticleDetail(articleId).data }
        if (networkResult.isSuccess) {
            networkResult
        } else {
            // Fallback to local bookmarked article's full blocks if exists
            val localBookmark = db.bookmarkDao().getBookmarkById(articleId)
            if (localBookmark != null) {
                // The saved copy is returned as a success, so the caller cannot tell it from a
                // network result; its blocks point to local files where the image download had
                // worked.
                Result.success(localBookmark.toArticleDetail())
            } else {
                // With no bookmark the original network failure is returned, keeping its exception
                // for the caller.
                networkResult
            }
        }
    }
    suspend fun resolveAppLinkPath(path: String): Result<Int> = withContext(Dispatchers.IO) {
        // Turns an app-link path into an article id through the server, so the caller can open the
        // detail screen with getArticleDetail.
        runCatching { api.resolveArticlePath(path).data.articleId }
    }

    // ── Bookmarks (Entire 100% Local for Offline Reads) ──────────────────
    fun observeAllBookmarks(): Flow<List<ArticleCard>> =
        db.bookmarkDao().observeAllBookmarks().map { rows -> rows.map { it.toArticleCard() } }

    /**
     * Emits again whenever the bookmark table changes, so a toggle from any screen updates every
     * screen that observes the same id.
     */
    fun observeIsBookmarked(articleId: Int): Flow<Boolean> =
        db.bookmarkDao().observeIsBookmarked(articleId)

    /**
     * Returns the state after the toggle: true when the article has just been saved, false when it
     * has just been removed.
     */
    suspend fun toggleBookmark(article: ArticleDetail): Boolean = withContext(Dispatchers.IO) {
        val dao = db.bookmarkDao()
        // The current row decides the direction, so calling this twice in a row saves the article
        // and then removes it.
        val existing = dao.getBookmarkById(article.id)
        if (existing == null) {
            // 1. Download thumbnail offline copy
            val localCoverPath = article.thumbnailUrl?.let { url ->
                downloadImageToPrivateStorage(article.id, url)
            }

            // 2. Map and download inline image blocks offline
            val transformedBlocks = article.blocks.map { block ->
                if (block is ContentBlock.Image) {
                    // Each inline image is downloaded one after another on this IO thread before
                    // anything is written, so saving an article with many images takes as long as
                    // all the downloads.
                    val localInlinePath = downloadImageToPrivateStorage(article.id, block.url)
                    if (localInlinePath != null) {
                        // Only the URL is replaced, so the saved block points to the local file
                        // path; a failed download keeps the remote URL, and that image then needs
                        // the network.
                        block.copy(url = localInlinePath)
                    } else {
                        block
                    }
                } else {
                    block
                }
            }

            // The rewritten blocks are serialized, not article.blocks, so the stored JSON holds
            // the local paths that toArticleDetail later decodes.
            val blocksJson = json.encodeToString(ListSerializer(ContentBlock.serializer()), transformedBlocks)
            val locationsJson = json.encodeToString(ListSerializer(ArticleLocation.serializer()), article.locations)

            // The original thumbnailUrl is kept next to localThumbnailPath, so the mappers can
            // fall back to the remote image when the local copy was not made.
            val bookmark = BookmarkedArticleEntity(
                articleId = article.id,
                title = article.title,
                slug = article.slug,
                summary = article.summary,
                url = article.url,
                path = article.path,
                thumbnailUrl = article.thumbnailUrl,
                localThumbnailPath = localCoverPath,
                categoryId = article.category.id,
                categoryNameHi = article.category.nameHi,
                categorySlug = article.category.slug,
                authorName = article.authorName,
                publishedAt = article.publishedAt,
                readingTimeMinutes = article.readingTimeMinutes,
                blocksJson = blocksJson,
                locationsJson = locationsJson,
                savedAt = System.currentTimeMillis(),
            )
            // The row is written only after every download has finished or failed, so a saved
            // bookmark already refers to the files that exist on disk.
            dao.upsertBookmark(bookmark)
            true
        } else {
            // Clean up local disk copies first when unsaving
            deleteOfflineImagesForArticle(article.id)
            dao.deleteBookmarkById(article.id)
            false
        }
    }

    /**
     * Does the same cleanup as the removal branch of toggleBookmark, but needs only an id, so it
     * works without loading the article.
     */
    suspend fun removeBookmark(articleId: Int): Unit = withContext(Dispatchers.IO) {
        deleteOfflineImagesForArticle(articleId)
        db.bookmarkDao().deleteBookmarkById(articleId)
    }

    // ── Recent Searches ───────────────────────────────────────────────────
    fun observeRecentSearches(): Flow<List<String>> =
        db.recentSearchDao().observeRecentSearches().map { rows -> rows.map { it.query } }

    suspend fun saveRecentSearch(query: String): Unit = withContext(Dispatchers.IO) {
        // Each save is stamped with the current time, so the timestamp records when the query was
        // last searched.
        db.recentSearchDao().upsertSearch(RecentSearchEntity(query, searchedAtMillis = System.currentTimeMillis()))
    }

    suspend fun deleteRecentSearch(query: String): Unit = withContext(Dispatchers.IO) {
        db.recentSearchDao().deleteSearch(query)
    }

    suspend fun clearRecentSearches(): Unit = withContext(Dispatchers.IO) {
        db.recentSearchDao().clearAll()
    }

    // ── LGD ──────────────────────────────────────────────────────────────
    suspend fun getLgdStates(): Result<List<LgdState>> = withContext(Dispatchers.IO) { runCatching { api.getLgdStates().data } }
    /**
     * States and districts are fetched fresh on every call and are not cached; districts are
     * filtered by the numeric state code the caller passes.
     */
    suspend fun getLgdDistricts(stateCode: Int): Result<List<LgdDistrict>> = withContext(Dispatchers.IO) { runCatching { api.getLgdDistricts(stateCode).data } }

    // ── Static Pages ─────────────────────────────────────────────────────
    suspend fun getStaticPage(pageKey: String): Result<StaticPageDetail> = withContext(Dispatchers.IO) { runCatching { api.getStaticPage(pageKey).data } }

    // ── App Config ────────────────────────────────────────────────────────
    suspend fun getAppConfig(): Result<AppConfigPayload> = withContext(Dispatchers.IO) { runCatching { api.getAppConfig().data } }

    /** An unreachable config never blocks the app. */
    suspend fun isForceUpdateRequired(): Boolean =
        getAppConfig().getOrNull()?.let { it.minVersionCode > BuildConfig.VERSION_CODE } ?: false

    // ── Reels & Utility ───────────────────────────────────────────────────
    suspend fun fetchLocalReels(districtCode: Int?, districtName: String): List<LocalReelItem> = withContext(Dispatchers.IO) {
        // An empty or failed network result falls back to the district's sample reels, so the user
        // never gets an empty screen.
        fetchLocalReelsOrSamples(districtName, districtCode, this@MelsarioRepository)
    }

    /**
     * No network call is made: the result is built only from the district name passed in.
     */
    suspend fun fetchLocalUtility(districtName: String): LocalUtilityPayload = withContext(Dispatchers.IO) {
        sampleLocalUtility(districtName)
    }

    // ── Identity and Account ──────────────────────────────────────────────
    suspend fun login(email: String, password: String): Result<AuthResponse> = withContext(Dispatchers.IO) {
        runCatching {
            val res = api.login(LoginRequest(email, password)).data
            // The session is stored only after the server replies, so a failed login leaves the
            // previous session in place; an error while storing also turns the whole call into a
            // failure.
            settingsDataStore.saveUserSession(res.user.email, res.user.name, res.user.photoUrl, res.token)
            res
        }
    }

    suspend fun register(name: String, email: String, password: String): Result<AuthResponse> = withContext(Dispatchers.IO) {
        runCatching {
            val res = api.register(RegisterRequest(name, email, password)).data
            // Registration stores the session just as login does, so a new account is signed in
            // straight away.
            settingsDataStore.saveUserSession(res.user.email, res.user.name, res.user.photoUrl, res.token)
            res
        }
    }

    suspend fun authGoogle(email: String, name: String, photoUrl: String?, idToken: String): Result<AuthResponse> = withContext(Dispatchers.IO) {
        runCatching {
            val res = api.authGoogle(GoogleAuthRequest(email, name, photoUrl, idToken)).data
            // If the server returns no photo, the photo from the Google sign-in is kept, so the
            // profile picture is not lost.
            settingsDataStore.saveUserSession(res.user.email, res.user.name, res.user.photoUrl ?: photoUrl, res.token)
            res
        }
    }

    // ── Account Management / Privacy ─────────────────────────────────────
    suspend fun clearAllLocalUserData(): Unit = withContext(Dispatchers.IO) {
        // 1. Wipe standard database
        db.cachedArticleDao().clearAll()
        // All four tables are cleared, so bookmarks, the cached feed, recent searches and
        // categories stay empty until the next refresh.
        db.bookmarkDao().clearAll()
        db.recentSearchDao().clearAll()
        db.categoryDao().clearAll()

        // 2. Wipe offline image files
        getOfflineImagesDir().deleteRecursively()

        // 3. Reset app settings
        settingsDataStore.clearAllPreferences()
    }

    // ── Citizen / Community ───────────────────────────────────────────────
    suspend fun fetchCommunityFeed(districtCode: Int?, topic: String? = null): List<CommunityPostItem> = withContext(Dispatchers.IO) {
        // Any failure returns an empty list, so the caller cannot tell a network error from a
        // district with no posts.
        runCatching { api.getCommunityFeed(districtCode, topic).data }.getOrDefault(emptyList())
    }

    suspend fun submitCitizenTip(headline: String, details: String, districtCode: Int?, districtName: String?, tehsilName: String?, reporterName: String?, phone: String?): Result<CommunitySubmitResponse> =
        withContext(Dispatchers.IO) {
            // Null optional fields are sent as empty strings, and the post type and topic are
            // fixed values for a news tip.
            runCatching { api.submitCommunityPost(CommunitySubmitRequest("news_tip", topic = "civic", titleOrQuestion = headline, content = details, districtCode = districtCode, districtName = districtName.orEmpty(), tehsilName = tehsilName.orEmpty(), authorName = reporterName.orEmpty(), authorEmail = phone.orEmpty())).data }
        }

    suspend fun submitNeighbourlyQuestion(question: String, details: String, topic: String, districtCode: Int?, districtName: String?, tehsil: String?, authorName: String?, authorEmail: String?): Result<CommunitySubmitResponse> =
        withContext(Dispatchers.IO) {
            // The question is sent as the post title and its details as the content; like the tip,
            // nulls become empty strings.
            runCatching { api.submitCommunityPost(CommunitySubmitRequest("neighbourly_question", titleOrQuestion = question, content = details, topic = topic, districtCode = districtCode, districtName = districtName.orEmpty(), tehsilName = tehsil.orEmpty(), authorName = authorName.orEmpty(), authorEmail = authorEmail.orEmpty())).data }
        }

    suspend fun submitNeighbourlyAnswer(questionId: Int, text: String, districtCode: Int?, districtName: String?, authorName: String?, authorEmail: String?): Result<CommunitySubmitResponse> =
        withContext(Dispatchers.IO) {
            // An answer links to its question through parentId and uses a fixed title string,
            // because the request needs one but an answer has no title of its own.
            runCatching { api.submitCommunityPost(CommunitySubmitRequest("neighbourly_answer", parentId = questionId, titleOrQuestion = "जवाब", content = text, districtCode = districtCode, districtName = districtName.orEmpty(), authorName = authorName.orEmpty(), authorEmail = authorEmail.orEmpty())).data }
        }

    suspend fun fetchMySubmissions(email: String): List<CommunityPostItem> = withContext(Dispatchers.IO) {
        val mockLocalSubmissions = if (email == "reader@mail.example" || email == "demo@demo.example") {
            listOf(
                CommunityPostItem(
                    id = 9001,
                    postType = "news_tip",
                    topic = "civic",
                    title = "बड़नगर पुराने बस स्टैंड के पास नाली की सफाई नहीं",
                    content = "वार्ड न 12 के अंतर्गत आने वाले बड़नगर पुराने बस स्टैंड के पास स्टॉर्म वाटर नाली कई दिनों से पट पड़ी है। नाली ओवरफ्लो होकर सड़क पर पानी बह रहा है जिससे पैदल चलने वालों को परेशानी हो रही है। कृपया 'यूआईटी/पीएचडी' टीम इसे तुरंत स्वच्छ करे।",
                    districtCode = 25,
                    districtName = "उज्जैन",
                    tehsilName = "बड़नगर",
                    authorName = "अनीता",
                    authorEmail = "reader@mail.example",
                    status = "pending",
                    createdAt = "2026-07-02 10:15:00",
                    mediaUrl = "https://images.pexels.com/photos/2877552/pexels-photo-2877552.jpeg",
                    answersCount = 0,
                    publicUrl = null
                ),
                CommunityPostItem(
                    id = 9002,
                    postType = "neighbourly_question",
                    topic = "civic",
                    title = "कानरा रोड पर लाइट क्यों नहीं लगाई गई?",
                    content = "कानरा रोड पर मुख्य मार्ग व्यस्त सड़क है, परंतु यहां पहुँच मार्ग र्वक्यमे बिल्कुल अंधेरा रहता है जिससे रात में दुर्घटना की आशंका बनी रहती है। क्या वहां जल्द ही कोई नया पोल लगाया जाएगा?",
                    districtCode = 25,
                    districtName = "उज्जैन",
                    tehsilName = "बड़नगर",
                    authorName = "अनीता",
                    authorEmail = "reader@mail.example",
                    status = "approved",
                    createdAt = "2026-07-01 14:30:00",
                    mediaUrl = "https://images.pexels.com/photos/2339009/pexels-photo-2339009.jpeg",
                    answersCount = 1,
                    publicUrl = "https://news.example/news/kanra-road-dark"
                ),
                CommunityPostItem(
                    id = 9003,
                    postType = "news_tip",
                    topic = "civic",
                    title = "इंदरगढ़ पानी टंकी के पास पाइप लाइन लीकेज",
                    content = "बड़नगर विकासखंड के इंदरगढ़ पानी टंकी के पास सेकंड कॉलोनी जाने वाले मार्ग पर पाइप लाइन लीकेज हो रही है जिससे कीमती पेयजल बहकर बर्बाद हो रहा है। कृपया पीएचई विभाग मरम्मत करें।",
                    districtCode = 25,
                    districtName = "उज्जैन",
                    tehsilName = "बड़नगर",
                    authorName = "अनीता",
                    authorEmail = "reader@mail.example",
                    status = "in_review",
                    createdAt = "2026-06-28 09:05:00",
                    mediaUrl = "https://images.pexels.com/photos/416978/pexels-photo-416978.jpeg",
                    answersCount = 0,
                    publicUrl = null
                ),
                CommunityPostItem(
                    id = 9004,
                    postType = "news_tip",
                    topic = "civic",
                    title = "शासकीय प्राथमिक शाला में शौचालय का ताला खराब",
                    content = "ग्राम रूनिजा की प्राथमिक शाला के मुख्य द्वार पर लगा शौचालय का ताला पिछले दो महीनों से टूटा हुआ है, जिससे छात्राओं को नित्य क्रिया के लिए दूसरे घरों पर जाना पड़ रहा है। विद्यालय प्रबंधन को संधारण के निर्देश दिए जाएं।",
                    districtCode = 25,
                    districtName = "उज्जैन",
                    tehsilName = "बड़नगर",
                    authorName = "अनीता",
                    authorEmail = "reader@mail.example",
                    status = "rejected",
                    createdAt = "2026-06-20 11:45:00",
                    mediaUrl = "https://images.pexels.com/photos/38689/pexels-photo-38689.jpeg",
                    answersCount = 0,
                    publicUrl = null
                )
            )
        } else {
            emptyList()
        }

        // A failed call adds nothing instead of failing the whole result, so the local entries are
        // still shown.
        val networkSubmissions = try {
            api.getMySubmissions(email).data
        } catch (_: Exception) {
            emptyList()
        }
        // Network submissions come first and the local entries are appended after them, with no
        // removal of duplicates.
        networkSubmissions + mockLocalSubmissions
    }

    // ── Cache Maintenance ────────────────────────────────────────────────
    suspend fun pruneExpiredCache(): Unit = withContext(Dispatchers.IO) {
        // The cutoff is the current time minus 604,800,000 ms, which is seven days; the cachedAt
        // value written by refreshHomeFeed is what gets compared against it.
        db.cachedArticleDao().pruneOlderThan(System.currentTimeMillis() - SEVEN_DAYS_MILLIS)
    }

    // ── Offline Caching Downloader ────────────────────────────────────────
    private fun downloadImageToPrivateStorage(articleId: Int, imageUrl: String): String? {
        // Every failure path returns null, so callers only ever see either a local absolute path
        // or null.
        return try {
            // Only download URLs that pass the safe HTTPS check
            if (!SafeUrlValidator.isSafeHttpsUrl(imageUrl)) return null
            val sha = MessageDigest.getInstance("SHA-256")
            val hashBytes = sha.digest(imageUrl.toByteArray())
            // The SHA-256 of the URL is turned into hex and cut to 20 characters, so the same URL
            // always maps to the same file name and different images of one article do not clash.
            val hash = hashBytes.joinToString("") { "%02x".format(it) }.take(20)
            
            // The art_<id>_ prefix is what deleteOfflineImagesForArticle matches when the bookmark
            // is removed.
            val targetFile = File(getOfflineImagesDir(), "art_${articleId}_$hash.img")
            // A non-empty file that already exists is reused without a download, for example when
            // the cover and an inline block share the same URL.
            if (targetFile.exists() && targetFile.length() > 0) {
                return targetFile.absolutePath
            }

            // The download runs synchronously on the caller's thread, which is safe here because
            // every caller is already inside withContext(Dispatchers.IO).
            val request = Request.Builder().url(imageUrl).get().build()
            // use closes the response whether or not the copy succeeds, so the connection is
            // released on every path.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body ?: return null
                // Written beside the target and renamed in once complete, so a cut-off copy is never reused.
                val partFile = File(targetFile.path + ".part")
                partFile.outputStream().use { outputStream ->
                    body.byteStream().copyTo(outputStream)
                }
                // If the rename fails, null is returned and the caller keeps the remote URL.
                if (partFile.renameTo(targetFile)) targetFile.absolutePath else null
            }
        } catch (e: Exception) {
            // Network, disk and invalid-URL errors all become null; the bookmark is still saved,
            // with remote URLs for the images that failed.
            null
        }
    }

    private fun deleteOfflineImagesForArticle(articleId: Int) {
        // The underscore after the id stops one id from matching another: prefix art_1_ does not
        // match art_12_...
        val prefix = "art_${articleId}_"
        // listFiles returns null when the folder cannot be read, and the safe call then skips the
        // cleanup without throwing.
        getOfflineImagesDir().listFiles()?.forEach { file ->
            if (file.name.startsWith(prefix)) {
                file.delete()
            }
        }
    }

    // ── Entity mapping helpers ────────────────────────────────────────────
    private fun ArticleCard.toCachedEntity(feedKey: String, sortIndex: Int, now: Long): CachedArticleEntity =
        CachedArticleEntity(
            articleId = id, feedKey = feedKey, sortIndex = sortIndex, title = title, slug = slug,
            summary = summary, url = url, path = path, thumbnailUrl = thumbnailUrl,
            isBreaking = isBreaking, isLead = isLead, categoryId = category.id,
            categoryNameHi = category.nameHi, categorySlug = category.slug, authorName = authorName,
            publishedAt = publishedAt, updatedAt = updatedAt,
            locationsJson = json.encodeToString(ListSerializer(ArticleLocation.serializer()), locations),
            cachedAt = now,
        )

    /**
     * These internal wrappers let other classes in the module use the private mappers, which rely
     * on this class's json instance.
     */
    internal fun toArticleCard(entity: CachedArticleEntity): ArticleCard = entity.toArticleCard()

    internal fun toArticleCard(entity: BookmarkedArticleEntity): ArticleCard = entity.toArticleCard()

    /**
     * The English category name is not stored, so it comes back as an empty string; locations that
     * cannot be decoded become an empty list instead of failing the whole list.
     */
    private fun CachedArticleEntity.toArticleCard(): ArticleCard =
        ArticleCard(
            id = articleId, title = title, slug = slug, summary = summary, url = url, path = path,
            thumbnailUrl = thumbnailUrl, isBreaking = isBreaking, isLead = isLead,
            category = Category(categoryId, categoryNameHi, "", categorySlug),
            authorName = authorName, publishedAt = publishedAt, updatedAt = updatedAt,
            locations = runCatching { json.decodeFromString(ListSerializer(ArticleLocation.serializer()), locationsJson) }.getOrDefault(emptyList()),
        )

    /**
     * The breaking, lead and updated fields are not stored for bookmarks, so they are left to
     * ArticleCard's defaults.
     */
    private fun BookmarkedArticleEntity.toArticleCard(): ArticleCard =
        ArticleCard(
            id = articleId, title = title, slug = slug, summary = summary, url = url, path = path,
            // ────────────────────────────────────────────────────────────────────
            // OFFLINE ENGINE: If local thumbnail copy exists, use it for list!
            // ────────────────────────────────────────────────────────────────────
            thumbnailUrl = localThumbnailPath ?: thumbnailUrl,
            category = Category(categoryId, categoryNameHi, "", categorySlug),
            authorName = authorName, publishedAt = publishedAt,
            locations = runCatching { json.decodeFromString(ListSerializer(ArticleLocation.serializer()), locationsJson) }.getOrDefault(emptyList()),
        )

    /**
     * Blocks that cannot be decoded give an empty body instead of an exception, so a damaged row
     * still opens and shows its title and summary.
     */
    private fun BookmarkedArticleEntity.toArticleDetail(): ArticleDetail =
        ArticleDetail(
            id = articleId, title = title, slug = slug, summary = summary, url = url, path = path,
            // ────────────────────────────────────────────────────────────────────
            // OFFLINE ENGINE: Use local cover image path!
            // ────────────────────────────────────────────────────────────────────
            thumbnailUrl = localThumbnailPath ?: thumbnailUrl,
            category = Category(categoryId, categoryNameHi, "", categorySlug),
            authorName = authorName, publishedAt = publishedAt,
            locations = runCatching { json.decodeFromString(ListSerializer(ArticleLocation.serializer()), locationsJson) }.getOrDefault(emptyList()),
            readingTimeMinutes = readingTimeMinutes,
            // ────────────────────────────────────────────────────────────────────
            // OFFLINE ENGINE: Use local inline images paths!
            // ────────────────────────────────────────────────────────────────────
            blocks = runCatching { json.decodeFromString(ListSerializer(ContentBlock.serializer()), blocksJson) }.getOrDefault(emptyList()),
        )

    companion object {
        // The only feed key in this class: refreshHomeFeed writes under it and
        // observeCachedHomeLatest reads it.
        const val FEED_HOME_LATEST = "home_latest"
        // Articles older than this are pruned from cache
        private const val SEVEN_DAYS_MILLIS = 7 * 24 * 60 * 60 * 1000L
    }
}
