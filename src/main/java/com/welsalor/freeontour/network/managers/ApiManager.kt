/*
 * Declares the calls the app makes to a remote service for routes with their waypoints and photos,
 * partners, articles, notifications, comments, likes and favorites. Callers depend on this
 * interface, and the implementing class decides how each call is carried out. Most members return
 * a nullable result, so each caller must handle null. Many reads take a forceRefresh flag that
 * defaults to true, and several route and comment calls take an optional shareToken next to the
 * id. Deletions and the two toggle calls return Any?, so no typed result is promised for them.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiArticleFavorites
import com.welsalor.freeontour.network.model.ApiArticleLikes
import com.welsalor.freeontour.network.model.ApiArticles
import com.welsalor.freeontour.network.model.ApiCampingFavorites
import com.welsalor.freeontour.network.model.ApiCampingLikes
import com.welsalor.freeontour.network.model.ApiCategories
import com.welsalor.freeontour.network.model.ApiComment
import com.welsalor.freeontour.network.model.ApiComments
import com.welsalor.freeontour.network.model.ApiNotificationUnreadMessage
import com.welsalor.freeontour.network.model.ApiNotifications
import com.welsalor.freeontour.network.model.ApiObjectFavoritedIds
import com.welsalor.freeontour.network.model.ApiObjectFavorites
import com.welsalor.freeontour.network.model.ApiObjectLikedIds
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.network.model.ApiPartners
import com.welsalor.freeontour.network.model.ApiPartnersCategories
import com.welsalor.freeontour.network.model.ApiPhotos
import com.welsalor.freeontour.network.model.ApiPitchFavorites
import com.welsalor.freeontour.network.model.ApiPitchLikes
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiRouteFavorites
import com.welsalor.freeontour.network.model.ApiRouteLikes
import com.welsalor.freeontour.network.model.ApiRoutes
import com.welsalor.freeontour.network.model.ApiTags
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.network.model.ApiWaypointEdit
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.network.model.ApiWaypoints
import com.welsalor.freeontour.network.model.PhotoOrderHolder
import retrofit2.Response

/**
 * Default arguments are declared here, and in Kotlin an overriding member inherits them and may
 * not restate them, so changing a default changes every caller that omits that argument. For
 * example, createRoute() with no arguments passes an empty name and description and privacy
 * "public". updateRoute(id) passes those same three values along with the id. getPartners defaults
 * categoryId and distance to 0 and its strings to empty. uploadPhoto sends an empty ByteArray
 * unless bytes is given. uploadPhoto and updatePhotos return Retrofit's Response, which exposes
 * the HTTP status code beside the body, while the other members return their model types directly.
 */
interface ApiManager {

    /**
     * Unlike the members after them, these two are not suspend, so they can be called outside a
     * coroutine. Both take a filter string, and what a given filter value counts is up to the
     * implementing class. The Int result is non-nullable, so an implementation must return a
     * number even for a filter it has no records for.
     */
    fun getNumberOfRecords (filter: String): Int
    /**
     * The Boolean result is non-nullable, so an answer is required for every filter string,
     * including ones never queried before. Callers pass the same kind of filter key as
     * getNumberOfRecords.
     */
    fun hasMoreToLoad (filter:String): Boolean

    /**
     * Everything from here on suspends and must be called from a coroutine. A literal null passed
     * to getPartner resolves to the String? overload, since the Long one cannot take null.
     * postComment without parentId and postComment with it are separate overloads, so the reply
     * form is picked by argument count, not by a default. uploadPhoto's fileName has no default
     * and comes last, so a call relying on the earlier defaults must pass it by name.
     * getArticleCss, at the end, is also non-suspend and returns null when the CSS cannot be read.
     */
    suspend fun getUserUser(): ApiUser?
    suspend fun getRoutes(
        mine: Boolean = false, forceRefresh : Boolean = true
    ) : ApiRoutes?

    suspend fun getRoute(
        routeId: Long,
        shareToken: String? = null
    ) : ApiRoute?

    suspend fun getRouteByHash(
        routeId: String?,
        shareToken: String?
    ) : ApiRoute?

    suspend fun getRouteBySlug(username: String, routeSlug: String): ApiRoute?

    suspend fun copyRoute(
        routeId: Long?,
        shareToken: String? = null
    ) : ApiRoute?

    suspend fun updateRoute (
        id: Long,
        name: String = "",
        description: String = "",
        privacy: String = "public"
    ) : ApiRoute?

    suspend fun createRoute (
        name: String = "",
        description: String = "",
        privacy: String = "public"
    ) : ApiRoute?

    suspend fun deleteRoute (
        id: Long
    ) : Any?

    suspend fun getFeaturedRoutes () : ApiRoutes?

    suspend fun getPartners(
        forceRefresh: Boolean = true,
        categoryId: Int = 0,
        searchQuery: String = "",
        online: Boolean = false,
        location: String = "",
        distance: Int = 0,
        onlyTotalPartners: Boolean = false
    ) : ApiPartners?

    suspend fun getPartner (partnerId: Long) : ApiPartner?
    suspend fun getPartner (partnerSlug: String?) : ApiPartner?

    suspend fun getNotifications(
        forceRefresh: Boolean = true
    ) : ApiNotifications?

    suspend fun getNotificationUnreadCount(): ApiNotificationUnreadMessage?
    suspend fun readNotifications (): ApiNotificationUnreadMessage?
    suspend fun getPartnersCategories (): ApiPartnersCategories?
    suspend fun getFavorites (): ApiObjectFavorites?
    suspend fun getFavoritedIds (): ApiObjectFavoritedIds?
    suspend fun getRouteFavorites(): ApiRouteFavorites?
    suspend fun getArticleFavorites(): ApiArticleFavorites?
    suspend fun getPitchFavorites(): ApiPitchFavorites?
    suspend fun getCampingFavorites(): ApiCampingFavorites?
    suspend fun getLikedIds(): ApiObjectLikedIds?
    suspend fun getRouteLikes(): ApiRouteLikes?
    suspend fun getArticleLikes(): ApiArticleLikes?
    suspend fun getPitchLikes(): ApiPitchLikes?
    suspend fun getCampingLikes(): ApiCampingLikes?

    suspend fun toggleFavorite(type: String, id: Long, favorited: Boolean, shareToken: String?): Any?
    suspend fun toggleLike(type: String, id: Long, liked: Boolean, shareToken: String?): Any?


    suspend fun getComments(
        type: String,
        id: Long,
        forceRefresh: Boolean = true,
        shareToken: String? = null
    ) : ApiComments?

    suspend fun postComment(
        type: String,
        id: Long,
        content: String,
        shareToken: String? = null
    ) : ApiComment?

    suspend fun postComment(
        type: String,
        id: Long,
        parentId: Long,
        content: String,
        shareToken: String? = null
    ) : ApiComment?

    suspend fun deleteComment (
        id: Long
    ) : Any?

    suspend fun postWaypoints (
        id: Long,
        waypoints : List<ApiWaypointEdit>
    ): ApiWaypoints?

    suspend fun postWaypoint (
        id: Long,
        waypoint : ApiWaypointNew
    ): ApiWaypoint?

    suspend fun updateWaypoint(
        routeId: Long,
        id: Long,
        waypoint: ApiWaypoint
    ): ApiWaypoint?

    suspend fun deleteWaypoint(
        routeId: Long,
        id: Long
    ): Any?

    suspend fun uploadPhoto(
        target: String = "user",
        targetId: Int = 0,
        bytes: ByteArray = ByteArray(0),
        style: String? = "profile",
        fileName: String
    ) : Response<ApiPhotos>?

    suspend fun updatePhotos (
        routeId: Long,
        waypointId: Long,
        photos: PhotoOrderHolder,
    ) : Response<ApiPhotos>?

    suspend fun deletePhoto(
        id: Long
    ) : Any?

    suspend fun getExtendedPolylineBySlug(
        username: String,
        routeSlug: String
    ): String?

    suspend fun getExtendedPolylineById(
        id: Long
    ): String?

    suspend fun getRouteWithExtendedPolyline(
        routeId: Long,
        shareToken: String? = null
    ): ApiRoute?

    suspend fun getWaypoints(
        routeId: Long
    ) : ApiWaypoints?

    suspend fun getArticles(
        forceRefresh: Boolean = true,
        since: String = "",
        searchQuery: String = "",
        tags: String = "",
        userGroup: String = ""
    ) : ApiArticles?

    suspend fun getArticleByArticleType(
        forceRefresh: Boolean = true,
        articleType: String = "",
        userGroup: String = ""
    ) : ApiArticles?

    suspend fun getTipsUserGroups(
    ) : ApiCategories?

    suspend fun getUserGroups(
    ) : ApiCategories?

    suspend fun getArticle (
        articleId: Any?
    ) : ApiArticle?

    suspend fun getArticleBySlug (
        slug: Any?
    ) :  ApiArticle?

    suspend fun getFeaturedTips () : ApiArticles?
    suspend fun getFeaturedArticles () : ApiArticles?
    suspend fun getTags(): ApiTags?
    fun getArticleCss(): String?
}
