/*
 * Turns app-level requests for articles, routes, waypoints, partners, notifications, comments,
 * likes, favorites and photos into calls on the two endpoint interfaces, then hands each pending
 * call to helpers inherited from AbsBaseApiManager. Paged lists build a query map whose "page"
 * value comes from getCurrentPage, keyed by a model class name plus a discriminator, so each list
 * variant keeps its own page position. Most calls go through executeWithBroadcast with a tag
 * string (user group, comment type or route ownership flag, otherwise empty), while photo upload
 * and reorder use execute and return the raw Response. Likes, favorites, comments and some
 * waypoint edits are logged to FirebaseLogging before the request is sent, so an event is recorded
 * even if the request later fails. Route detail lookups make two sequential requests and attach a
 * separately fetched extended polyline to the route.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.di.getEndpointWithoutApi
import android.content.Context
import android.os.Bundle
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.network.api.FotApi
import com.welsalor.freeontour.network.api.FotEndpointWithoutApi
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
import com.welsalor.freeontour.network.model.WaypointsWrapper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * The constructor's context goes only to the base class, while the endpoints, the route filters
 * and the analytics logger are kept as fields for the request methods below.
 */
class ApiManagerImpl(
    context: Context,
    private val api: FotApi,
    private val endpointWithoutApi: FotEndpointWithoutApi,
    private val routeFilters: RoutesFilters,
    private val firebaseLogging: FirebaseLogging
) : AbsBaseApiManager(context),
    ApiManager {
    /**
     * Each call takes a page number from getCurrentPage under the key "ApiArticles" plus
     * userGroup, so a group such as "tips" pages under "ApiArticlestips" independently of other
     * groups.
     */
    override suspend fun getArticles(
        forceRefresh: Boolean,
        since: String,
        searchQuery: String,
        tags: String,
        userGroup: String
    ): ApiArticles? {
        // The map is typed String to String? so the nullable-value query map of api.getArticles
        // accepts it, and every value here is already a string.
        val paramsMap = mutableMapOf<String, String?>(
            "since" to since,
            "sq" to searchQuery,
            "tags" to tags,
            "ug" to userGroup,
            "page" to getCurrentPage(
                ApiArticles::class.java.simpleName + userGroup,
                forceRefresh
            ).toString()
        )
        // userGroup is passed as the tag, so results for different groups can be told apart by
        // whatever consumes the broadcast.
        return executeWithBroadcast(
            api.getArticles(paramsMap),
            userGroup
        )
    }

    /**
     * The page key is the same as in getArticles for the same userGroup, so both methods advance
     * and reset one shared page counter.
     */
    override suspend fun getArticleByArticleType(
        forceRefresh: Boolean,
        articleType: String,
        userGroup: String
    ): ApiArticles? {
        val paramsMap = mutableMapOf<String, String?>(
            "ug" to userGroup,
            "article_type" to articleType,
            "page" to getCurrentPage(
                ApiArticles::class.java.simpleName + userGroup,
                forceRefresh
            ).toString()
        )
        return executeWithBroadcast(
            api.getArticles(paramsMap),
            userGroup
        )
    }

    /**
     * The featured lists take no parameters and are not paged, and each passes an empty tag.
     */
    override suspend fun getFeaturedArticles(): ApiArticles? {
        return executeWithBroadcast(
            api.getFeaturedArticles(),
            ""
        )
    }

    override suspend fun getFeaturedTips(): ApiArticles? {
        return executeWithBroadcast(
            api.getFeaturedTips(),
            ""
        )
    }

    override suspend fun getFeaturedRoutes(): ApiRoutes? {
        return executeWithBroadcast(
            api.getFeaturedRoutes(),
            ""
        )
    }

    /**
     * Notifications page under the bare class name, so there is one page counter for all
     * notification requests.
     */
    override suspend fun getNotifications(
        forceRefresh: Boolean
    ): ApiNotifications? {
        val paramsMap = mutableMapOf(
            "page" to getCurrentPage(
                ApiNotifications::class.java.simpleName,
                forceRefresh
            ).toString()
        )
        return executeWithBroadcast(
            api.getNotifications(paramsMap),
            ""
        )
    }

    override suspend fun getNotificationUnreadCount(): ApiNotificationUnreadMessage? {
        return executeWithBroadcast(
            api.getNotificationUnreadCount(),
            ""
        )
    }

    /**
     * Uses the endpoint interface without the API prefix, and the polyline comes back as a plain
     * string rather than a model object.
     */
    override suspend fun getExtendedPolylineById(id: Long): String? {
        return executeWithBroadcast(
            endpointWithoutApi.getExtendedPolylineById(id),
            ""
        )
    }

    /**
     * Same as the id lookup but addressed by owner username and route slug, and it is used by
     * getRouteBySlug.
     */
    override suspend fun getExtendedPolylineBySlug(
        username: String,
        routeSlug: String
    ): String? {
        return executeWithBroadcast(
            endpointWithoutApi.getExtendedPolylineBySlug(username, routeSlug),
            ""
        )
    }

    override suspend fun readNotifications(): ApiNotificationUnreadMessage? {
        return executeWithBroadcast(
            api.readNotifications(),
            ""
        )
    }

    override suspend fun getArticle(articleId: Any?): ApiArticle? {
        return executeWithBroadcast(
            api.getArticle(articleId),
            ""
        )
    }

    override suspend fun getArticleBySlug(slug: Any?): ApiArticle? {
        return executeWithBroadcast(
            api.getArticleBySlug(slug),
            ""
        )
    }

    override suspend fun getFavorites(): ApiObjectFavorites? {
        return executeWithBroadcast(
            api.getFavorites(),
            ""
        )
    }

    override suspend fun getArticleFavorites(): ApiArticleFavorites? {
        return executeWithBroadcast(
            api.getArticleFavorites(),
            ""
        )
    }

    /**
     * Not suspend, so it blocks the calling thread for the whole download and must not run on the
     * main thread.
     */
    override fun getArticleCss(): String? {
        try {
            // The URL is the base from getEndpointWithoutApi with the stylesheet path appended, so
            // that base must end with a slash for the path to join correctly.
            val myUrl = URL(getEndpointWithoutApi() + "apps/android/articles.css")
            val conn = myUrl.openConnection()
            val inputStream = conn.getInputStream()

            val isr = InputStreamReader(inputStream, Charsets.UTF_8)
            val br = BufferedReader(isr)
            // use closes the reader, and with it the stream, after readText has read the whole
            // body as UTF-8.
            return br.use { it.readText() }
        } catch (e: Exception) {
            // Any failure (bad URL, I/O error, HTTP error surfacing from getInputStream) is
            // printed and turns into a null return rather than an exception.
            e.printStackTrace()
        }
        return null
    }

    override suspend fun getRouteFavorites(): ApiRouteFavorites? {
        return executeWithBroadcast(
            api.getRouteFavorites(),
            ""
        )
    }

    override suspend fun getCampingFavorites(): ApiCampingFavorites? {
        return executeWithBroadcast(
            api.getCampingFavorites(),
            ""
        )
    }

    override suspend fun getPitchFavorites(): ApiPitchFavorites? {
        return executeWithBroadcast(
            api.getPitchFavorites(),
            ""
        )
    }

    override suspend fun getRouteLikes(): ApiRouteLikes? {
        return executeWithBroadcast(
            api.getRouteLikes(),
            ""
        )
    }

    override suspend fun getArticleLikes(): ApiArticleLikes? {
        return executeWithBroadcast(
            api.getArticleLikes(),
            ""
        )
    }

    override suspend fun getCampingLikes(): ApiCampingLikes? {
        return executeWithBroadcast(
            api.getCampingLikes(),
            ""
        )
    }

    override suspend fun getPitchLikes(): ApiPitchLikes? {
        return executeWithBroadcast(
            api.getPitchLikes(),
            ""
        )
    }

    override suspend fun getLikedIds(): ApiObjectLikedIds? {
        return executeWithBroadcast(
            api.getLikedIds(),
            ""
        )
    }

    override suspend fun getFavoritedIds(): ApiObjectFavoritedIds? {
        return executeWithBroadcast(
            api.getFavoritedIds(),
            ""
        )
    }

    /**
     * The user group list is served by the categories endpoint, so the method name and the
     * endpoint name differ.
     */
    override suspend fun getUserGroups(): ApiCategories? {
        return executeWithBroadcast(
            api.getCategories(),
            ""
        )
    }

    override suspend fun getUserUser(): ApiUser? {
        return executeWithBroadcast(
            api.getUser(),
            ""
        )
    }

    /**
     * Tip user groups come from a separate tips categories endpoint, distinct from getUserGroups.
     */
    override suspend fun getTipsUserGroups(): ApiCategories? {
        return executeWithBroadcast(
            api.getTipsCategories(),
            ""
        )
    }

    override suspend fun getPartnersCategories(): ApiPartnersCategories? {
        return executeWithBroadcast(
            api.getPartnersCategories(),
            ""
        )
    }

    /**
     * Every filter is sent on every request, with no omission of blank values.
     */
    override suspend fun getPartners(
        forceRefresh: Boolean,
        categoryId: Int,
        searchQuery: String,
        online: Boolean,
        location: String,
        distance: Int,
        onlyTotalPartners: Boolean
    ): ApiPartners? {
        // Non-string arguments are turned into text, e.g. online false gives "false" and distance
        // 0 gives "0", and the page counter is shared by all partner queries.
        val paramsMap = mapOf(
            "c" to categoryId.toString(),
            "sq" to searchQuery,
            "online" to online.toString(),
            "location" to location,
            "distance" to distance.toString(),
            "only_total_partners" to onlyTotalPartners.toString(),
            "page" to getCurrentPage(
                ApiPartners::class.java.simpleName,
                forceRefresh
            ).toString()
        )
        return executeWithBroadcast(
            api.getPartners(paramsMap),
            ""
        )
    }

    override suspend fun getPartner(partnerId: Long): ApiPartner? {
        return executeWithBroadcast(
            api.getPartner(partnerId),
            ""
        )
    }

    /**
     * The overload by slug accepts null and passes it straight to the endpoint.
     */
    override suspend fun getPartner(partnerSlug: String?): ApiPartner? {
        return executeWithBroadcast(
            api.getPartner(partnerSlug),
            ""
        )
    }

    override suspend fun getTags(): ApiTags? {
        return executeWithBroadcast(
            api.getTags(),
            ""
        )
    }

    /**
     * liked is used only for the analytics event and is not sent to the server, and the request
     * body carries just type and type_id.
     */
    override suspend fun toggleLike(
        type: String,
        id: Long,
        liked: Boolean,
        shareToken: String?
    ): Any? {
        // Logging happens before the request, so the event is recorded whatever the outcome of the
        // call.
        firebaseLogging.logLikeEvent(id.toString(), type, liked)

        // Mixing a String and a Long makes the inferred value type non-string, so type_id is sent
        // as a number.
        val paramsMap = mutableMapOf(
            "type" to type,
            "type_id" to id
        )
        return executeWithBroadcast(
            api.toggleLike(paramsMap, shareToken),
            ""
        )
    }

    /**
     * Mirrors toggleLike, with favorited used only for logging.
     */
    override suspend fun toggleFavorite(
        type: String,
        id: Long,
        favorited: Boolean,
        shareToken: String?
    ): Any? {
        firebaseLogging.logFavoriteEvent(id.toString(), type, favorited)

        val paramsMap = mutableMapOf<String, Any?>(
            "type" to type,
            "type_id" to id
        )
        return executeWithBroadcast(
            api.toggleFavorite(paramsMap, shareToken),
            ""
        )
    }

    /**
     * Comments page per commentable type, e.g. type "route" uses the key "ApiCommentsroute", and
     * the type is also the broadcast tag.
     */
    override suspend fun getComments(
        type: String,
        id: Long,
        forceRefresh: Boolean,
        shareToken: String?
    ): ApiComments? {
        // commentable_id is converted to text here because this map is for a paged query, unlike
        // the body maps of postComment.
        val paramsMap = mutableMapOf(
            "commentable_type" to type,
            "commentable_id" to id.toString(),
            "page" to getCurrentPage(ApiComments::class.java.simpleName + type, forceRefresh).toString()
        )

        return executeWithBroadcast(
            api.getComments(paramsMap, shareToken),
            type
        )
    }

    /**
     * A top-level comment has no parent_id, whereas the overload below adds one for replies.
     */
    override suspend fun postComment(
        type: String,
        id: Long,
        content: String,
        shareToken: String?
    ): ApiComment? {
        val paramsMap = mutableMapOf(
            "commentable_type" to type,
            "commentable_id" to id,
            "content" to content
        )

        // The analytics bundle records the commented object's id and type, not the new comment,
        // which does not exist yet.
        val bundle = Bundle()
        bundle.putString("object_id", id.toString())
        bundle.putString("object_type", type)
        firebaseLogging.logEvent("comments", "create", bundle)

        return executeWithBroadcast(
            api.postComment(paramsMap, shareToken),
            ""
        )
    }

    /**
     * A reply to an existing comment, identified by parentId, which is sent alongside the same
     * fields as a top-level comment.
     */
    override suspend fun postComment(
        type: String,
        id: Long,
        parentId: Long,
        content: String,
        shareToken: String?
    ): ApiComment? {
        val paramsMap = mutableMapOf(
            "commentable_type" to type,
            "commentable_id" to id,
            "parent_id" to parentId,
            "content" to content
        )

        val bundle = Bundle()
        bundle.putString("object_id", id.toString())
        bundle.putString("object_type", type)
        firebaseLogging.logEvent("comments", "create", bundle)

        return executeWithBroadcast(
            api.postComment(paramsMap, shareToken),
            ""
        )
    }

    /**
     * The delete event is logged with an empty bundle, so it does not identify which comment was
     * removed.
     */
    override suspend fun deleteComment(id: Long): Any? {
        val bundle = Bundle()
        firebaseLogging.logEvent("comments", "delete", bundle)

        return executeWithBroadcast(
            api.deleteComment(id),
            ""
        )
    }

    /**
     * Returns the full Response instead of an unwrapped body, so the caller can inspect status and
     * errors itself.
     */
    override suspend fun uploadPhoto(
        target: String,
        targetId: Int,
        bytes: ByteArray,
        style: String?,
        fileName: String
    ): Response<ApiPhotos>? {
        val typePart = MultipartBody.Part.createFormData("target", target)
        val idPart = MultipartBody.Part.createFormData("target_id", targetId.toString())

        // The body is the raw bytes under a wildcard image type, so the bytes are sent as given
        // without checking the format.
        val photoBody = bytes.toRequestBody("image/*".toMediaType())
        // The field name "photos[]" uses array syntax and carries the single image.
        val photoPart = MultipartBody.Part.createFormData("photos[]", fileName, photoBody)

        // The style and synchronous-processing parts are fixed strings sent with every upload.
        val styleBody = MultipartBody.Part.createFormData("preferred_style", "large")
        val processBody = MultipartBody.Part.createFormData("process_synchronous", "true")

        // Uses execute rather than executeWithBroadcast, so no tag is involved.
        return execute(api.uploadPhoto(typePart, idPart, photoPart, styleBody, processBody))
    }

    /**
     * Sends the new photo ordering for one waypoint of a route and, like uploadPhoto, returns the
     * raw Response.
     */
    override suspend fun updatePhotos(
        routeId: Long,
        waypointId: Long,
        photos: PhotoOrderHolder
    ): Response<ApiPhotos>? {
        return execute(api.updatePhotos(routeId, waypointId, photos))
    }

    /**
     * The query is built from the shared RoutesFilters state at call time, so changing filters
     * affects the next request.
     */
    override suspend fun getRoutes(
        mine: Boolean,
        forceRefresh: Boolean
    ): ApiRoutes? {
        // A LinkedHashMap keeps insertion order, so parameters go out as type, c, s, d, l, then
        // page.
        val routesMap: MutableMap<String, String?> = LinkedHashMap()

        // Without mine no type key is set at all, rather than some other value.
        if (mine) {
            routesMap["type"] = "mine"
        }

        val countryFilter = routeFilters.getCountriesFilterString()
        val sortByFilter = routeFilters.getSortByFilterString()
        val durationFilter = routeFilters.getDaysFilterString()
        val distanceFilter = routeFilters.getDistanceFilterString()

        // Each filter is added only when non-null and non-empty, e.g. with only a sort filter set
        // and mine true the map is type, s and page.
        if (!countryFilter.isNullOrEmpty()) {
            routesMap["c"] = countryFilter
        }
        if (!sortByFilter.isNullOrEmpty()) {
            routesMap["s"] = sortByFilter
        }
        if (!durationFilter.isNullOrEmpty()) {
            routesMap["d"] = durationFilter
        }
        if (!distanceFilter.isNullOrEmpty()) {
            routesMap["l"] = distanceFilter
        }

        // The key "ApiRoutes" plus the Boolean gives "ApiRoutestrue" or "ApiRoutesfalse", so own
        // routes and all routes keep separate page counters.
        routesMap["page"] = getCurrentPage(
            ApiRoutes::class.java.simpleName + mine,
            forceRefresh
        ).toString()

        // The ownership flag as text is the broadcast tag, matching the page key split above.
        return executeWithBroadcast(
            api.getRoutes(routesMap),
            mine.toString()
        )
    }

    override suspend fun getRoute(routeId: Long, shareToken: String?): ApiRoute? {
        return executeWithBroadcast(
            api.getRoute(routeId, shareToken),
            ""
        )
    }

    /**
     * Two requests run one after another: first the route, then its extended polyline by the same
     * id.
     */
    override suspend fun getRouteWithExtendedPolyline(routeId: Long, shareToken: String?): ApiRoute? {
        val route = executeWithBroadcast(api.getRoute(routeId, shareToken), "")
        // The polyline is requested even when the route request returned null, and in that case
        // its result is discarded.
        val extendedPolyline = getExtendedPolylineById(routeId)

        // An empty or missing polyline leaves whatever extendedPolyline the route already had.
        if (!extendedPolyline.isNullOrEmpty()) {
            route?.extendedPolyline = extendedPolyline
        }

        return route
    }

    /**
     * Same two-step flow as getRouteWithExtendedPolyline, addressed by username and slug and with
     * no share token.
     */
    override suspend fun getRouteBySlug(username: String, routeSlug: String): ApiRoute? {
        val route = executeWithBroadcast(api.getRouteBySlug(username, routeSlug), "")
        val extendedPolyline = getExtendedPolylineBySlug(username, routeSlug)

        if (!extendedPolyline.isNullOrEmpty()) {
            route?.extendedPolyline = extendedPolyline
        }

        return route

    }

    /**
     * Despite the parameter name, the lookup is by a string hash, and it returns no extended
     * polyline.
     */
    override suspend fun getRouteByHash(routeId: String?, shareToken: String?): ApiRoute? {
        return executeWithBroadcast(
            api.getRouteByHash(routeId, shareToken),
            ""
        )
    }

    /**
     * Both arguments may be null and are passed to the endpoint unchanged.
     */
    override suspend fun copyRoute(routeId: Long?, shareToken: String?): ApiRoute? {
        return executeWithBroadcast(
            api.copyRoute(routeId, shareToken),
            ""
        )
    }

    /**
     * All three fields are required strings and are sent together in one body map.
     */
    override suspend fun createRoute(
        name: String,
        description: String,
        privacy: String
    ): ApiRoute? {
        val paramsMap = mutableMapOf(
            "name" to name,
            "description" to description,
            "privacy" to privacy
        )
        return executeWithBroadcast(
            api.createRoute(paramsMap),
            ""
        )
    }

    /**
     * Sends the full set of name, description and privacy, so every field is overwritten with the
     * values given.
     */
    override suspend fun updateRoute(
        id: Long,
        name: String,
        description: String,
        privacy: String
    ): ApiRoute? {
        val paramsMap = mutableMapOf(
            "name" to name,
            "description" to description,
            "privacy" to privacy
        )

        return executeWithBroadcast(
            api.updateRoute(id, paramsMap),
            ""
        )
    }

    override suspend fun deleteRoute(id: Long): Any? {
        return executeWithBroadcast(
            api.deleteRoute(id),
            ""
        )
    }

    /**
     * The analytics event records only the route id, not the id of the deleted waypoint.
     */
    override suspend fun deleteWaypoint(routeId: Long, id: Long): Any? {
        val bundle = Bundle()
        // object_id here is the route, matching how postWaypoint reports its route.
        bundle.putString("object_id", routeId.toString())
        firebaseLogging.logEvent("routes", "delete_waypoint", bundle)

        return executeWithBroadcast(
            api.deleteWaypoint(routeId, id),
            ""
        )
    }

    override suspend fun deletePhoto(id: Long): Any? {
        return executeWithBroadcast(
            api.deletePhoto(id),
            ""
        )
    }

    override suspend fun getWaypoints(routeId: Long): ApiWaypoints? {
        return executeWithBroadcast(
            api.getWaypoints(routeId),
            ""
        )
    }

    /**
     * The event reads the route id from the waypoint object, while the request path uses the
     * separate id argument.
     */
    override suspend fun postWaypoint(id: Long, waypoint: ApiWaypointNew): ApiWaypoint? {
        val bundle = Bundle()
        // Each field goes through toString, so a null type or coordinate would be logged as the
        // text "null".
        bundle.putString("object_id", waypoint.routeId.toString())
        bundle.putString("object_type", waypoint.type.toString())
        bundle.putString("geo_lat", waypoint.geoLat.toString())
        bundle.putString("geo_long", waypoint.geoLong.toString())
        firebaseLogging.logEvent("routes", "add_waypoint", bundle)

        return executeWithBroadcast(
            api.postWaypoint(id, waypoint),
            ""
        )
    }

    /**
     * The route id and waypoint id address the path, and the whole waypoint object is the body.
     */
    override suspend fun updateWaypoint(
        routeId: Long,
        id: Long,
        waypoint: ApiWaypoint
    ): ApiWaypoint? {
        return executeWithBroadcast(
            api.updateWaypoint(routeId, id, waypoint),
            ""
        )
    }

    /**
     * Replaces or submits several waypoints of the route given by id in one request and returns
     * the resulting list.
     */
    override suspend fun postWaypoints(
        id: Long,
        waypoints: List<ApiWaypointEdit>
    ): ApiWaypoints? {
        // The list is wrapped so it is sent as one object rather than a bare array.
        return executeWithBroadcast(
            api.postWaypoints(id, WaypointsWrapper(waypoints)),
            ""
        )
    }

}
