/*
 * Declares the app's HTTP API as a Retrofit interface. Retrofit generates the implementation and
 * resolves each relative api/v1 path against the base URL of the Retrofit instance it is built
 * from. Every method is a suspend function, so callers must run it in a coroutine. Each method
 * returns its payload inside the shared ApiResponse wrapper. Optional filters are nullable
 * parameters, and Retrofit drops a null query value from the URL.
 */
package com.melsario.reader.core.network

import com.melsario.reader.core.model.ApiResponse
import com.melsario.reader.core.model.AppConfigPayload
import com.melsario.reader.core.model.ArticleCard
import com.melsario.reader.core.model.ArticleDetail
import com.melsario.reader.core.model.AuthResponse
import com.melsario.reader.core.model.BreakingNewsItem
import com.melsario.reader.core.model.Category
import com.melsario.reader.core.model.CommunityPostItem
import com.melsario.reader.core.model.CommunitySubmitRequest
import com.melsario.reader.core.model.CommunitySubmitResponse
import com.melsario.reader.core.model.GoogleAuthRequest
import com.melsario.reader.core.model.HomeFeedPayload
import com.melsario.reader.core.model.LgdDistrict
import com.melsario.reader.core.model.LgdState
import com.melsario.reader.core.model.LoginRequest
import com.melsario.reader.core.model.RegisterRequest
import com.melsario.reader.core.model.ResolveResponse
import com.melsario.reader.core.model.StaticPageDetail
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MelsarioApiService {

    @GET("api/v1/app/config")
    suspend fun getAppConfig(): ApiResponse<AppConfigPayload>

    @POST("api/v1/auth/register")
    suspend fun register(@Body request: RegisterRequest): ApiResponse<AuthResponse>

    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): ApiResponse<AuthResponse>

    @POST("api/v1/auth/google")
    suspend fun authGoogle(@Body request: GoogleAuthRequest): ApiResponse<AuthResponse>

    @GET("api/v1/home")
    suspend fun getHomeFeed(): ApiResponse<HomeFeedPayload>

    @GET("api/v1/breaking")
    suspend fun getBreakingNews(): ApiResponse<List<BreakingNewsItem>>

    /**
     * Retrofit adds only the non-null filters to the query string, while limit is always sent and
     * defaults to 15; for example getArticles(category = "sports") requests
     * api/v1/articles?category=sports&limit=15.
     */
    @GET("api/v1/articles")
    suspend fun getArticles(
        @Query("category") category: String? = null,
        @Query("state") stateCode: Int? = null,
        @Query("district") districtCode: Int? = null,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 15
    ): ApiResponse<List<ArticleCard>>

    /**
     * The Int id is placed directly into the {id} segment, so no encoding concerns arise.
     */
    @GET("api/v1/articles/{id}")
    suspend fun getArticleDetail(@Path("id") articleId: Int): ApiResponse<ArticleDetail>

    /**
     * Unlike articleId, the key is a free string, and Retrofit substitutes it into the {key}
     * segment.
     */
    @GET("api/v1/pages/{key}")
    suspend fun getStaticPage(@Path("key") pageKey: String): ApiResponse<StaticPageDetail>

    @GET("api/v1/categories")
    suspend fun getCategories(): ApiResponse<List<Category>>

    /**
     * The search term q is required and always sent, while cursor and limit behave as in
     * getArticles.
     */
    @GET("api/v1/search")
    suspend fun searchArticles(
        @Query("q") query: String,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 15
    ): ApiResponse<List<ArticleCard>>

    /**
     * When both filters are null, the request carries no query string at all.
     */
    @GET("api/v1/community/feed")
    suspend fun getCommunityFeed(
        @Query("district") districtCode: Int? = null,
        @Query("topic") topic: String? = null
    ): ApiResponse<List<CommunityPostItem>>

    /**
     * The email travels in the URL query string rather than in a request body.
     */
    @GET("api/v1/community/my-posts")
    suspend fun getMySubmissions(
        @Query("email") email: String
    ): ApiResponse<List<CommunityPostItem>>

    /**
     * Retrofit serializes the request object as the body through its configured converter, the
     * same way as for the auth POST calls.
     */
    @POST("api/v1/community/post")
    suspend fun submitCommunityPost(@Body request: CommunitySubmitRequest): ApiResponse<CommunitySubmitResponse>

    @GET("api/v1/lgd/states")
    suspend fun getLgdStates(): ApiResponse<List<LgdState>>

    /**
     * Unlike getArticles, the state code is required here and is always sent as ?state=.
     */
    @GET("api/v1/lgd/districts")
    suspend fun getLgdDistricts(@Query("state") stateCode: Int): ApiResponse<List<LgdDistrict>>

    @GET("api/v1/resolve")
    suspend fun resolveArticlePath(@Query("path") path: String): ApiResponse<ResolveResponse>
}
