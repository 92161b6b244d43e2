/*
 * Stand-in for the news API host (BuildConfig.API_BASE_URL, paths in MelsarioApiService), for
 * local runs and tests: the real host can't be reached here. It does the real work over
 * news-data.json beside this file: filtering by category / state / district, cursor paging,
 * search, App Link path resolution, register / login / Google auth with users and tokens kept in
 * memory, community posts stored and listed, LGD states / districts, static pages, app config.
 * Every answer is {"data": ..., "meta": {...}}; errors are {"error": "..."} with an HTTP status.
 * JDK HttpServer on 127.0.0.1 plus kotlinx-serialization-json; no dependency on the app's classes.
 * Run: main(args) with the port as args[0] (default 8088, 0 = any free port), data file as args[1].
 */
package com.melsario.stubs.newsapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Serves a JSON news API from one parsed data object. The constructor sorts the seed lists once,
 * rejects any article whose category, state or district code is absent from the data, and binds
 * the socket, so baseUrl is known before start is called. Each request goes from handle to route,
 * which matches the path after /api/v1 and the HTTP method to one handler; an ApiError keeps its
 * status, and any other exception becomes a 500. Seed lists stay read-only, while users, tokens,
 * posts and the id counters change under lock. Article lists and search page by a cursor that
 * carries the next offset.
 */
class StubNewsServer(data: JsonObject = loadData(), port: Int = 0) {

    /** Thrown by handlers; becomes an HTTP error with body {"error": message}. */
    class ApiError(val status: Int, override val message: String) : RuntimeException(message)

    private val site = data.str("site_url") ?: "https://newsreader.example"
    private val categories = data.objs("categories").sortedBy { it.int("sort_order") ?: 0 }
    private val states = data.objs("states")
    private val districts = data.objs("districts")
    private val articles = data.objs("articles").sortedByDescending { it.str("published_at") ?: "" }
    private val factChecks = data.objs("fact_checks").sortedByDescending { it.str("created_at") ?: "" }
    private val pages = (data["pages"] as? JsonObject) ?: JsonObject(emptyMap())
    private val appConfig = (data["app_config"] as? JsonObject) ?: buildJsonObject { put("min_version_code", 1) }

    // In-memory state; every read and write holds `lock`.
    private val lock = Any()
    private val users = data.objs("users").toMutableList()
    private val tokens = HashMap<String, Int>()
    private val posts = data.objs("community_posts").toMutableList()
    private val seedMaxPostId = posts.maxOfOrNull { it.int("id") ?: 0 } ?: 0
    private var nextPostId = seedMaxPostId + 1
    private var nextUserId = (users.maxOfOrNull { it.int("id") ?: 0 } ?: 0) + 1
    private val random = SecureRandom()

    private val executor: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "stub-news-api").apply { isDaemon = true } }
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)

    /** "http://127.0.0.1:PORT/" with a trailing slash, so Retrofit paths resolve under it. */
    val baseUrl: String = "http://127.0.0.1:${server.address.port}/"

    init {
        for (a in articles) {
            requireNotNull(categoryOf(a.str("category"))) { "article ${a.int("id")}: unknown category ${a.str("category")}" }
            for (l in a.objs("locations")) {
                requireNotNull(states.find { it.int("state_code") == l.int("state_code") }) { "article ${a.int("id")}: unknown state" }
                l.int("district_code")?.let { d -> requireNotNull(districts.find { it.int("district_code") == d }) { "article ${a.int("id")}: unknown district $d" } }
            }
        }
        server.executor = executor
        server.createContext("/") { ex -> handle(ex) }
    }

    fun start(): StubNewsServer = apply { server.start() }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
        executor.awaitTermination(2, TimeUnit.SECONDS)
    }

    companion object {
        const val DEFAULT_LIMIT = 15
        const val MAX_LIMIT = 100
        private val DATED_PATH = Regex("^/20\\d{2}/(?:0[1-9]|1[0-2])/([A-Za-z0-9_\\-]+)\\.html$")
        private val ARTICLE_PATH = Regex("^/article/([A-Za-z0-9_\\-]+)$")

        fun loadData(file: File = File("stubs/newsapi/news-data.json")): JsonObject =
            Json.parseToJsonElement(file.readText(Charsets.UTF_8)).jsonObject
    }

    // ── HTTP plumbing ────────────────────────────────────────────────────────

    private class Reply(val status: Int, val body: JsonElement)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            route(ex)
        } catch (e: ApiError) {
            Reply(e.status, buildJsonObject { put("error", e.message) })
        } catch (e: Exception) {
            Reply(500, buildJsonObject { put("error", "सर्वर त्रुटि: ${e.message ?: e.javaClass.simpleName}") })
        }
        try {
            val bytes = reply.body.toString().toByteArray(Charsets.UTF_8)
            ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(reply.status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }

    private fun ok(data: JsonElement, meta: JsonObjectBuilder.() -> Unit = {}) = Reply(200, buildJsonObject {
        put("data", data)
        put("meta", buildJsonObject {
            meta()
            val now = OffsetDateTime.now(ZoneOffset.UTC).toString()
            put("generated_at", now); put("server_time", now)
        })
    })

    private fun okList(items: List<JsonElement>) = ok(JsonArray(items)) { put("count", items.size) }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    private fun route(ex: HttpExchange): Reply {
        // Segments are split before decoding, so an encoded %2F stays inside its segment.
        val segs = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }
            .map { decode(it.replace("+", "%2B")) }
        if (segs.size < 3 || segs[0] != "api" || segs[1] != "v1") throw ApiError(404, "Not found: ${ex.requestURI.path}")
        val p = segs.drop(2)
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { kv ->
            val i = kv.indexOf('=')
            if (i < 0) decode(kv) to "" else decode(kv.substring(0, i)) to decode(kv.substring(i + 1))
        }
        val post = ex.requestMethod.equals("POST", ignoreCase = true)
        fun get(r: () -> Reply) = if (ex.requestMethod.equals("GET", true)) r() else throw ApiError(405, "Method not allowed")
        fun postBody(r: (JsonObject) -> Reply): Reply {
            if (!post) throw ApiError(405, "Method not allowed")
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = runCatching { Json.parseToJsonElement(text) }.getOrNull() as? JsonObject
                ?: throw ApiError(400, "अमान्य JSON अनुरोध")
            return r(body)
        }
        return when {
            p == listOf("app", "config") -> get { ok(appConfig) }
            p == listOf("auth", "register") -> postBody(::register)
            p == listOf("auth", "login") -> postBody(::login)
            p == listOf("auth", "google") -> postBody(::google)
            p == listOf("home") -> get { home() }
            p == listOf("breaking") -> get { okList(breaking()) }
            p == listOf("articles") -> get { articleList(q) }
            p.size == 2 && p[0] == "articles" -> get { articleDetail(p[1]) }
            p.size == 2 && p[0] == "pages" -> get { staticPage(p[1]) }
            p == listOf("categories") -> get { okList(categories.map(::categoryJson)) }
            p == listOf("search") -> get { search(q) }
            p == listOf("resolve") -> get { resolve(q) }
            p == listOf("lgd", "states") -> get { okList(states.map { it.pick("state_code", "state_name", "is_ut") }) }
            p == listOf("lgd", "districts") -> get { lgdDistricts(q) }
            p == listOf("community", "post") -> postBody(::communityPost)
            p == listOf("community", "feed") -> get { communityFeed(q) }
            p == listOf("community", "my-posts") -> get { myPosts(q) }
            else -> throw ApiError(404, "Not found: ${ex.requestURI.path}")
        }
    }

    private fun Map<String, String>.intParam(name: String): Int? = this[name]?.takeIf { it.isNotBlank() }?.let {
        it.trim().toIntOrNull() ?: throw ApiError(400, "$name अमान्य है: $it")
    }

    // ── Paging ───────────────────────────────────────────────────────────────

    private fun encodeCursor(offset: Int) =
        Base64.getUrlEncoder().withoutPadding().encodeToString("o:$offset".toByteArray())

    private fun decodeCursor(c: String): Int = runCatching {
        String(Base64.getUrlDecoder().decode(c)).removePrefix("o:").toInt().also { require(it >= 0) }
    }.getOrElse { throw ApiError(400, "cursor अमान्य है") }

    private fun paged(items: List<JsonObject>, q: Map<String, String>, query: String? = null): Reply {
        val limit = q.intParam("limit")?.also { if (it < 1) throw ApiError(400, "limit अमान्य है: $it") }
            ?.coerceAtMost(MAX_LIMIT) ?: DEFAULT_LIMIT
        val offset = q["cursor"]?.takeIf { it.isNotBlank() }?.let(::decodeCursor) ?: 0
        val page = items.drop(offset).take(limit)
        val end = offset + page.size
        val hasMore = end < items.size
        return ok(JsonArray(page.map(::card))) {
            put("count", page.size)
            put("has_more", hasMore)
            put("next_cursor", if (hasMore) JsonPrimitive(encodeCursor(end)) else JsonNull)
            if (query != null) put("query", query)
        }
    }

    // ── Articles ─────────────────────────────────────────────────────────────

    private fun categoryOf(slug: String?) = categories.find { it.str("slug") == slug }
    private fun categoryJson(c: JsonObject) = c.pick("id", "name_hi", "name_en", "slug", "sort_order")

    private fun articlePath(a: JsonObject): String {
        val date = a.str("published_at")?.takeIf { it.length >= 7 }
        return if (date != null) "/${date.substring(0, 4)}/${date.substring(5, 7)}/${a.str("slug")}.html"
        else "/article/${a.str("slug")}"
    }

    private fun locationJson(l: JsonObject) = buildJsonObject {
        val sc = l.int("state_code")
        put("state_code", sc)
        put("state_name", states.find { it.int("state_code") == sc }?.str("state_name"))
        l.int("district_code")?.let { dc ->
            put("district_code", dc)
            put("district_name", districts.find { it.int("district_code") == dc }?.str("district_name"))
        }
    }

    private fun JsonObjectBuilder.putCard(a: JsonObject) {
        put("id", a.int("id")); put("title", a.str("title")); put("slug", a.str("slug"))
        put("summary", a.str("summary") ?: "")
        val path = articlePath(a)
        put("url", site + path); put("path", path)
        put("thumbnail_url", a.str("thumbnail_url"))
        put("is_breaking", a.bool("is_breaking")); put("is_lead", a.bool("is_lead"))
        put("category", categoryJson(categoryOf(a.str("category"))!!))
        put("author_name", a.str("author_name") ?: "डिजिटल डेस्क")
        put("published_at", a.str("published_at"))
        put("updated_at", a.str("updated_at") ?: a.str("published_at"))
        put("locations", JsonArray(a.objs("locations").map(::locationJson)))
    }

    private fun card(a: JsonObject) = buildJsonObject { putCard(a) }

    private fun articleList(q: Map<String, String>): Reply {
        val cat = q["category"]?.takeIf { it.isNotBlank() }
        val state = q.intParam("state")
        val district = q.intParam("district")
        val found = articles.filter { a ->
            val locs = a.objs("locations")
            (cat == null || a.str("category") == cat) &&
                (state == null || locs.any { it.int("state_code") == state }) &&
                (district == null || locs.any { it.int("district_code") == district })
        }
        return paged(found, q)
    }

    /** Counts words in every text a block carries, at 200 words a minute, at least one minute. */
    private fun readingMinutes(blocks: List<JsonObject>): Int {
        fun words(e: JsonElement?): Int = when (e) {
            is JsonPrimitive -> if (e.isString) e.content.split(Regex("\\s+")).count { it.isNotBlank() } else 0
            is JsonArray -> e.sumOf { words(it) }
            else -> 0
        }
        val total = blocks.sumOf { b -> listOf("text", "caption", "title", "items", "rows").sumOf { words(b[it]) } }
        return maxOf(1, (total + 199) / 200)
    }

    private fun articleDetail(idText: String): Reply {
        val id = idText.toIntOrNull() ?: throw ApiError(404, "खबर नहीं मिली: $idText")
        val a = articles.find { it.int("id") == id } ?: throw ApiError(404, "खबर नहीं मिली: $id")
        val blocks = a.objs("blocks")
        val related = articles.filter { it.str("category") == a.str("category") && it.int("id") != id }.take(4)
        return ok(buildJsonObject {
            putCard(a)
            put("reading_time_minutes", a.int("reading_time_minutes") ?: readingMinutes(blocks))
            put("blocks", JsonArray(blocks))
            put("related", JsonArray(related.map(::card)))
        })
    }

    private fun breaking(): List<JsonObject> = articles.filter { it.bool("is_breaking") }.map { a ->
        buildJsonObject {
            put("id", a.int("id")); put("title", a.str("title")); put("article_id", a.int("id"))
            put("url", site + articlePath(a)); put("created_at", a.str("published_at"))
        }
    }

    private fun home(): Reply {
        val lead = articles.firstOrNull { it.bool("is_lead") }
        return ok(buildJsonObject {
            put("breaking", JsonArray(breaking()))
            put("lead", lead?.let(::card) ?: JsonNull)
            put("latest", JsonArray(articles.filter { it !== lead }.take(10).map(::card)))
            put("most_read", JsonArray(articles.sortedByDescending { it.int("views") ?: 0 }.take(5).map(::card)))
            put("fact_checks", JsonArray(factChecks.map {
                it.pick("id", "claim", "claimant", "verdict", "summary", "checked_by_name", "created_at")
            }))
            put("sections", JsonArray(categories.mapNotNull { c ->
                val list = articles.filter { it.str("category") == c.str("slug") }.take(4)
                if (list.isEmpty()) null else buildJsonObject {
                    put("category", categoryJson(c)); put("articles", JsonArray(list.map(::card)))
                }
            }))
        })
    }

    /** Every whitespace-separated term must occur in the title or summary, ignoring case. */
    private fun search(q: Map<String, String>): Reply {
        val query = q["q"]?.trim().orEmpty()
        if (query.isEmpty()) throw ApiError(400, "खोज शब्द (q) आवश्यक है")
        val terms = query.lowercase(Locale.ROOT).split(Regex("\\s+"))
        val found = articles.filter { a ->
            val hay = "${a.str("title")} ${a.str("summary")}".lowercase(Locale.ROOT)
            terms.all { it in hay }
        }
        return paged(found, q, query)
    }

    /** Accepts /YYYY/MM/slug.html or /article/slug (a full URL is cut to its path); looks up by slug. */
    private fun resolve(q: Map<String, String>): Reply {
        val raw = q["path"]?.trim().orEmpty()
        if (raw.isEmpty()) throw ApiError(400, "path आवश्यक है")
        val path = (if (raw.contains("://")) runCatching { URI(raw).path }.getOrNull().orEmpty() else raw)
            .substringBefore('?').substringBefore('#').let { if (it.startsWith("/")) it else "/$it" }
        val slug = (DATED_PATH.matchEntire(path) ?: ARTICLE_PATH.matchEntire(path))?.groupValues?.get(1)
            ?: throw ApiError(404, "यह लिंक किसी खबर से मेल नहीं खाता: $raw")
        val a = articles.find { it.str("slug") == slug } ?: throw ApiError(404, "खबर नहीं मिली: $slug")
        return ok(buildJsonObject { put("article_id", a.int("id")); put("article", card(a)) })
    }

    private fun staticPage(key: String): Reply {
        val page = pages[key] as? JsonObject ?: throw ApiError(404, "पेज नहीं मिला: $key")
        return ok(buildJsonObject {
            put("slug", page.str("slug") ?: key)
            put("title", page.str("title") ?: key)
            put("description", page.str("description") ?: "")
            put("url", page.str("url") ?: "$site/$key")
            put("updated_at", page.str("updated_at"))
            put("blocks", JsonArray(page.objs("blocks")))
        })
    }

    private fun lgdDistricts(q: Map<String, String>): Reply {
        val state = q.intParam("state") ?: throw ApiError(400, "state आवश्यक है")
        if (states.none { it.int("state_code") == state }) throw ApiError(404, "राज्य नहीं मिला: $state")
        return okList(districts.filter { it.int("state_code") == state }
            .map { it.pick("district_code", "district_name", "state_code") })
    }

    // ── Auth ─────────────────────────────────────────────────────────────────

    private fun authReply(user: JsonObject, message: String): Reply {
        val token = ByteArray(24).also(random::nextBytes)
            .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
        synchronized(lock) { tokens[token] = user.int("id")!! }
        return ok(buildJsonObject {
            put("token", token)
            put("user", buildJsonObject {
                put("id", user.int("id")); put("name", user.str("name") ?: "")
                put("email", user.str("email") ?: ""); put("role", user.str("role") ?: "reader")
                put("photo_url", user.str("photo_url"))
            })
            put("message", message)
        })
    }

    private fun findUser(email: String) = users.find { it.str("email").equals(email, ignoreCase = true) }

    private fun register(body: JsonObject): Reply {
        val name = body.str("name")?.trim().orEmpty()
        val email = body.str("email")?.trim().orEmpty()
        val password = body.str("password").orEmpty()
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) throw ApiError(400, "नाम, ईमेल और पासवर्ड आवश्यक हैं")
        if ('@' !in email) throw ApiError(400, "ईमेल अमान्य है")
        val user = synchronized(lock) {
            if (findUser(email) != null) throw ApiError(409, "इस ईमेल से खाता पहले से मौजूद है")
            buildJsonObject {
                put("id", nextUserId++); put("name", name); put("email", email); put("password", password)
                put("role", "reader"); put("photo_url", JsonNull)
            }.also { users.add(it) }
        }
        return authReply(user, "पंजीकरण सफल")
    }

    private fun login(body: JsonObject): Reply {
        val email = body.str("email")?.trim().orEmpty()
        val password = body.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) throw ApiError(400, "ईमेल और पासवर्ड आवश्यक हैं")
        val user = synchronized(lock) { findUser(email) }
        if (user == null || user.str("password") == null || user.str("password") != password)
            throw ApiError(401, "ईमेल या पासवर्ड गलत है")
        return authReply(user, "लॉगिन सफल")
    }

    /** Google's servers can't be reached, so no ID token is verified (the app requests none); email is required. */
    private fun google(body: JsonObject): Reply {
        val email = body.str("email")?.trim().orEmpty()
        if (email.isEmpty()) throw ApiError(400, "ईमेल आवश्यक है")
        val photo = body.str("photo_url")
        val user = synchronized(lock) {
            val existing = findUser(email)
            when {
                existing == null -> buildJsonObject {
                    put("id", nextUserId++); put("name", body.str("name")?.takeIf { it.isNotBlank() } ?: email.substringBefore('@'))
                    put("email", email); put("role", "reader"); put("photo_url", photo)
                }.also { users.add(it) }
                existing.str("photo_url") == null && photo != null -> {
                    val updated = JsonObject(existing + ("photo_url" to JsonPrimitive(photo)))
                    users[users.indexOf(existing)] = updated
                    updated
                }
                else -> existing
            }
        }
        return authReply(user, "Google से लॉगिन सफल")
    }

    // ── Community ────────────────────────────────────────────────────────────

    private fun postJson(p: JsonObject) = buildJsonObject {
        put("id", p.int("id")); put("post_type", p.str("post_type") ?: "neighbourly_question")
        put("topic", p.str("topic") ?: "general"); put("title", p.str("title") ?: "")
        put("content", p.str("content") ?: ""); put("district_name", p.str("district_name") ?: "")
        put("tehsil_name", p.str("tehsil_name") ?: ""); put("author_name", p.str("author_name") ?: "नागरिक")
        put("media_url", p.str("media_url")); put("upvotes_count", p.int("upvotes_count") ?: 0)
        put("answers_count", p.int("answers_count") ?: 0); put("status", p.str("status") ?: "approved")
        put("moderation_notes", p.str("moderation_notes") ?: ""); put("created_at", p.str("created_at"))
    }

    private fun communityPost(body: JsonObject): Reply {
        val title = body.str("title_or_question")?.trim().orEmpty()
        val districtName = body.str("district_name")?.trim().orEmpty()
        val authorName = body.str("author_name")?.trim().orEmpty()
        if (title.isEmpty() || districtName.isEmpty() || authorName.isEmpty())
            throw ApiError(400, "title_or_question, district_name और author_name आवश्यक हैं")
        val postType = body.str("post_type")?.takeIf { it.isNotBlank() } ?: "neighbourly_question"
        val parentId = (body["parent_id"] as? JsonPrimitive)?.intOrNull
        if (postType == "neighbourly_answer" && parentId == null) throw ApiError(400, "जवाब के लिए parent_id आवश्यक है")
        val districtCode = (body["district_code"] as? JsonPrimitive)?.intOrNull
            ?: districts.find { it.str("district_name") == districtName }?.int("district_code")
        val id = synchronized(lock) {
            if (parentId != null) {
                val i = posts.indexOfFirst { it.int("id") == parentId }
                if (i < 0) throw ApiError(404, "मूल पोस्ट नहीं मिली: $parentId")
                val parent = posts[i]
                posts[i] = JsonObject(parent + ("answers_count" to JsonPrimitive((parent.int("answers_count") ?: 0) + 1)))
            }
            val newId = nextPostId++
            posts.add(buildJsonObject {
                put("id", newId); put("post_type", postType); put("parent_id", parentId)
                put("topic", body.str("topic")?.takeIf { it.isNotBlank() } ?: "general")
                put("title", title); put("content", body.str("content") ?: "")
                put("district_code", districtCode); put("district_name", districtName)
                put("tehsil_name", body.str("tehsil_name") ?: ""); put("author_name", authorName)
                put("author_email", body.str("author_email") ?: ""); put("media_url", body.str("media_url"))
                put("upvotes_count", 0); put("answers_count", 0); put("status", "pending")
                put("moderation_notes", "")
                put("created_at", OffsetDateTime.now(ZoneOffset.ofHoursMinutes(5, 30)).withNano(0).toString())
            })
            newId
        }
        return ok(buildJsonObject {
            put("id", id); put("status", "pending"); put("message", "आपकी पोस्ट समीक्षा के लिए भेज दी गई है")
        })
    }

    /** Approved posts from the data file plus every post stored while running; answers are left out. */
    private fun communityFeed(q: Map<String, String>): Reply {
        val district = q.intParam("district")
        val topic = q["topic"]?.takeIf { it.isNotBlank() && it != "all" }
        val all = synchronized(lock) { posts.toList() }
        return okList(all.filter { p ->
            ((p.int("id") ?: 0) > seedMaxPostId || p.str("status") == "approved") &&
                p.str("post_type") != "neighbourly_answer" &&
                (district == null || p.int("district_code") == district) &&
                (topic == null || p.str("topic") == topic)
        }.sortedByDescending { it.str("created_at") ?: "" }.map(::postJson))
    }

    private fun myPosts(q: Map<String, String>): Reply {
        val email = q["email"]?.trim().orEmpty()
        if (email.isEmpty()) throw ApiError(400, "email आवश्यक है")
        val all = synchronized(lock) { posts.toList() }
        return okList(all.filter { it.str("author_email").equals(email, ignoreCase = true) }
            .sortedByDescending { it.str("created_at") ?: "" }.map(::postJson))
    }
}

// ── JSON helpers ─────────────────────────────────────────────────────────────

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
private fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
private fun JsonObject.bool(key: String): Boolean = (this[key] as? JsonPrimitive)?.booleanOrNull ?: false
private fun JsonObject.objs(key: String): List<JsonObject> = (this[key] as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()
private fun JsonObject.pick(vararg keys: String) = JsonObject(keys.mapNotNull { k -> this[k]?.let { k to it } }.toMap())

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8088
    val data = args.getOrNull(1)?.let { StubNewsServer.loadData(File(it)) } ?: StubNewsServer.loadData()
    val server = StubNewsServer(data, port).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println(server.baseUrl)
    System.out.flush()
    Thread.currentThread().join()
}
