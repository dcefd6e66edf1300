/*
 * Declares the Retrofit contract for the main service. Each method maps one HTTP verb and relative
 * path to a Call whose body is converted into an Api* model, or left as Any where no model is
 * named. No request is sent until the Call is executed or enqueued, and each Call can run only
 * once. Paths have no leading slash, so they resolve under the base URL's own path.
 * @JvmSuppressWildcards stops Kotlin from emitting wildcard generics such as Map<String, ? extends
 * Object>, which Retrofit rejects as parameter types.
 */
package com.welsalor.freeontour.network.api

import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiArticleFavorites
import com.welsalor.freeontour.network.model.ApiArticleLikes
import com.welsalor.freeontour.network.model.ApiArticles
import com.welsalor.freeontour.network.model.ApiBrands
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiCampingFavorites
import com.welsalor.freeontour.network.model.ApiCampingFilterAmenities
import com.welsalor.freeontour.network.model.ApiCampingLikes
import com.welsalor.freeontour.network.model.ApiCampingRating
import com.welsalor.freeontour.network.model.ApiCampingRatings
import com.welsalor.freeontour.network.model.ApiCampings
import com.welsalor.freeontour.network.model.ApiCategories
import com.welsalor.freeontour.network.model.ApiComment
import com.welsalor.freeontour.network.model.ApiComments
import com.welsalor.freeontour.network.model.ApiCountries
import com.welsalor.freeontour.network.model.ApiDealers
import com.welsalor.freeontour.network.model.ApiKeys
import com.welsalor.freeontour.network.model.ApiMembercard
import com.welsalor.freeontour.network.model.ApiNotificationUnreadMessage
import com.welsalor.freeontour.network.model.ApiNotifications
import com.welsalor.freeontour.network.model.ApiObjectFavoritedIds
import com.welsalor.freeontour.network.model.ApiObjectFavorites
import com.welsalor.freeontour.network.model.ApiObjectLikedIds
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.network.model.ApiPartners
import com.welsalor.freeontour.network.model.ApiPartnersCategories
import com.welsalor.freeontour.network.model.ApiPhotos
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiPitchFavorites
import com.welsalor.freeontour.network.model.ApiPitchFilterAmenities
import com.welsalor.freeontour.network.model.ApiPitchLikes
import com.welsalor.freeontour.network.model.ApiPitchRating
import com.welsalor.freeontour.network.model.ApiPitchRatings
import com.welsalor.freeontour.network.model.ApiPitches
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiRouteFavorites
import com.welsalor.freeontour.network.model.ApiRouteLikes
import com.welsalor.freeontour.network.model.ApiRoutes
import com.welsalor.freeontour.network.model.ApiTags
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.network.model.ApiWaypoints
import com.welsalor.freeontour.network.model.PhotoOrderHolder
import com.welsalor.freeontour.network.model.WaypointsWrapper
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The FOT API
 */
@JvmSuppressWildcards
interface FotApi {
    /**
     * The activation code is percent-encoded into the URL path, and a GET both triggers the
     * activation and returns the resulting membercard.
     */
    @GET("membercards/activate/{activationCode}")
    fun activateMembercard(@Path("activationCode") activationCode: String): Call<ApiMembercard>

    /**
     * Both availability checks return Call<Any>, so the body is not mapped to a model and the
     * caller gets only the status and an untyped value.
     */
    @GET("user/checkemail")
    fun checkEmail(@Query("email") email: String): Call<Any>

    @GET("user/checkusername")
    fun checkUsername(@Query("username") username: String): Call<Any>

    /**
     * The share token travels in the X-Share-Token header. Retrofit omits a header whose value is
     * null, so a copy without a token sends no such header.
     */
    @POST("routes/{id}/copy")
    fun copyRoute(
        @Path("id") id: Long?,
        @Header("X-Share-Token") shareToken: String?
    ): Call<ApiRoute>

    /**
     * Route fields are sent as a map body through the configured converter. updateRoute reuses the
     * same String-to-String map shape.
     */
    @POST("routes")
    fun createRoute(@Body params: Map<String, String?>): Call<ApiRoute>

    /**
     * The rating is addressed by its own id, so the camping's id never appears in this path.
     */
    @DELETE("campings/ratings/{ratingId}")
    fun deleteCampingRating(@Path("ratingId") ratingId: Long): Call<Any>

    @DELETE("comments/{id}")
    fun deleteComment(@Path("id") partnerId: Long): Call<Any>

    @DELETE("photos/{id}")
    fun deletePhoto(@Path("id") id: Long): Call<Any>

    @DELETE("pitches/ratings/{ratingId}")
    fun deletePitchRating(@Path("ratingId") ratingId: Long): Call<Any>

    @DELETE("routes/{id}")
    fun deleteRoute(@Path("id") id: Long): Call<Any>

    /**
     * The ids fill the path in parameter order. For example, routeId 7 and id 42 give
     * routes/7/waypoints/42.
     */
    @DELETE("routes/{routeId}/waypoints/{id}")
    fun deleteWaypoint(
        @Path("routeId") routeId: Long,
        @Path("id") id: Long
    ): Call<Any>

    @GET("keys")
    fun getAlgoliaKeys(): Call<ApiKeys>

    /**
     * The id is typed Any? because Retrofit renders a path value with toString, so either a number
     * or a string fits.
     */
    @GET("articles/{id}")
    fun getArticle(@Path("id") id: Any?): Call<ApiArticle>

    /**
     * Uses the same articles/{…} template as getArticle. Only the value passed differs, for
     * example a slug string instead of a numeric id.
     */
    @GET("articles/{slug}")
    fun getArticleBySlug(@Path("slug") id: Any?): Call<ApiArticle>

    /**
     * The type filter is fixed inside the path string. Retrofit keeps such a static query and
     * appends any other query values after it. The Camping, Pitch and Route variants follow the
     * same pattern.
     */
    @GET("user/favorites?type=Article")
    fun getArticleFavorites(): Call<ApiArticleFavorites>

    @GET("user/likes?type=Article")
    fun getArticleLikes(): Call<ApiArticleLikes>

    /**
     * Each map entry becomes one query parameter, so the caller's map alone decides the filtering.
     * With an empty map, the plain articles URL is requested.
     */
    @GET("articles")
    fun getArticles(@QueryMap params: MutableMap<String, String?>): Call<ApiArticles>

    /**
     * Priority ordering is hard-wired as a static query, so a caller cannot change it.
     */
    @GET("brands?order_by_priority=1")
    fun getBrands(): Call<ApiBrands>

    @GET("campings/{id}")
    fun getCamping(@Path("id") campingId: Long): Call<ApiCamping>

    @GET("campings/amenities")
    fun getCampingAmenities(): Call<ApiCampingFilterAmenities>

    @GET("user/favorites?type=Camping")
    fun getCampingFavorites(): Call<ApiCampingFavorites>

    @GET("user/likes?type=Camping")
    fun getCampingLikes(): Call<ApiCampingLikes>

    /**
     * The camping id fills the path while the map adds query parameters. For example, id 5 with
     * {page=2} requests campings/5/ratings?page=2.
     */
    @GET("campings/{id}/ratings")
    fun getCampingRatings(
        @Path("id") campingId: Long,
        @QueryMap params: Map<String, String?>
    ): Call<ApiCampingRatings>

    @GET("campings")
    fun getCampings(@QueryMap params: Map<String, String?>): Call<ApiCampings>

    @GET("campings/countries")
    fun getCampingsCountries(): Call<ApiCountries>

    @GET("categories")
    fun getCategories(): Call<ApiCategories>

    /**
     * Unlike most query maps here, this one is typed String to String. The share-token header is
     * dropped when the token is null.
     */
    @GET("comments")
    fun getComments(
        @QueryMap params: MutableMap<String, String>,
        @Header("X-Share-Token") shareToken: String?
    ): Call<ApiComments>

    @GET("user/favorite-ids")
    fun getFavoritedIds(): Call<ApiObjectFavoritedIds>

    /**
     * Sends no type parameter, unlike the per-type favorites calls, and maps the reply into the
     * general ApiObjectFavorites model.
     */
    @GET("user/favorites")
    fun getFavorites(): Call<ApiObjectFavorites>

    @GET("articles/featured")
    fun getFeaturedArticles(): Call<ApiArticles>

    @GET("routes/featured")
    fun getFeaturedRoutes(): Call<ApiRoutes>

    @GET("articles/featured/tips")
    fun getFeaturedTips(): Call<ApiArticles>

    @GET("user/like-ids")
    fun getLikedIds(): Call<ApiObjectLikedIds>

    @GET("user/membercard")
    fun getMemberCard(): Call<ApiMembercard>

    @GET("membercards/brands")
    fun getMembercardBrands(): Call<ApiBrands>

    @GET("membercards/countries")
    fun getMembercardsCountries(): Call<ApiCountries>

    @GET("membercards/dealers")
    fun getMembercardsDealers(): Call<ApiDealers>

    @GET("notifications/unread-count")
    fun getNotificationUnreadCount(): Call<ApiNotificationUnreadMessage>

    @GET("notifications")
    fun getNotifications(@QueryMap params: Map<String, String?>): Call<ApiNotifications>

    /**
     * This is one of two overloads. A Long argument selects this one and a String? argument
     * selects the slug one below, and both expand to partners/{value}.
     */
    @GET("partners/{id}")
    fun getPartner(@Path("id") partnerId: Long): Call<ApiPartner>

    @GET("partners/{slug}")
    fun getPartner(@Path("slug") partnerSlug: String?): Call<ApiPartner>

    @GET("partners")
    fun getPartners(@QueryMap params: Map<String, String?>): Call<ApiPartners>

    @GET("partners/categories")
    fun getPartnersCategories(): Call<ApiPartnersCategories>

    /**
     * Any? again lets the path value be a number or any other value rendered through toString.
     */
    @GET("pitches/{id}")
    fun getPitch(@Path("id") pitchId: Any?): Call<ApiPitch>

    @GET("pitches/amenities")
    fun getPitchAmenities(): Call<ApiPitchFilterAmenities>

    @GET("user/favorites?type=Pitch")
    fun getPitchFavorites(): Call<ApiPitchFavorites>

    @GET("user/likes?type=Pitch")
    fun getPitchLikes(): Call<ApiPitchLikes>

    @GET("pitches")
    fun getPitches(@QueryMap params: Map<String, String?>): Call<ApiPitches>

    @GET("pitches/countries")
    fun getPitchesCountries(): Call<ApiCountries>

    @GET("pitches/{id}/ratings")
    fun getPitchesRatings(@Path("id") pitchId: Long, @QueryMap params: Map<String, String?>): Call<ApiPitchRatings>

    /**
     * Here the share token goes in a header, while getRouteByHash puts it in the path. A null
     * token leaves the header out.
     */
    @GET("routes/{id}")
    fun getRoute(
        @Path("id") id: Long,
        @Header("X-Share-Token") shareToken: String?
    ): Call<ApiRoute>

    /**
     * Both segments are filled from the path parameters. For example, routeId "12" with share
     * token "t1" gives routes/12/t1.
     */
    @GET("routes/{route_id}/{share_token}")
    fun getRouteByHash(
        @Path("route_id") routeId: String?,
        @Path("share_token") shareToken: String?
    ): Call<ApiRoute>

    @GET("routes/c/{username}/{route_slug}")
    fun getRouteBySlug(
        @Path("username") username: String,
        @Path("route_slug") routeSlug: String
    ): Call<ApiRoute>

    @GET("user/favorites?type=Route")
    fun getRouteFavorites(): Call<ApiRouteFavorites>

    @GET("user/likes?type=Route")
    fun getRouteLikes(): Call<ApiRouteLikes>

    @GET("routes")
    fun getRoutes(@QueryMap params: MutableMap<String, String?>): Call<ApiRoutes>

    @GET("routes/countries")
    fun getRoutesCountries(): Call<ApiCountries>

    @GET("tags")
    fun getTags(): Call<ApiTags>

    @GET("categories?type=tips")
    fun getTipsCategories(): Call<ApiCategories>

    @GET("user/profile")
    fun getUser(): Call<ApiUser>

    @GET("routes/{id}/waypoints")
    fun getWaypoints(@Path("id") id: Long): Call<ApiWaypoints>

    @POST("membercards/link")
    fun linkMembercard(@Body params: Map<String, String?>): Call<ApiMembercard>

    /**
     * Unlike linkMembercard's String map, this body map accepts Any? values, so non-text fields
     * can be included.
     */
    @POST("membercards")
    fun membercardActivationCode(@Body params: Map<String, Any?>): Call<ApiMembercard>

    /**
     * The camping id goes in the path and the rating fields go in the converted body. The reply is
     * a single ApiCampingRating.
     */
    @POST("campings/{id}/ratings")
    fun postCampingRating(
        @Path("id") campingId: Long,
        @Body params: Map<String, Any?>
    ): Call<ApiCampingRating>

    @POST("comments")
    fun postComment(
        @Body params: Map<String, Any?>,
        @Header("X-Share-Token") shareToken: String?
    ): Call<ApiComment>

    @POST("pitches/{id}/ratings")
    fun postPitchRating(
        @Path("id") pitchId: Long, @Body params: Map<String, Any?>
    ): Call<ApiPitchRating>

    /**
     * postWaypoint and postWaypoints share this path and differ only in body type. One
     * ApiWaypointNew returns one ApiWaypoint, while a WaypointsWrapper returns the ApiWaypoints
     * list model.
     */
    @POST("routes/{id}/waypoints")
    fun postWaypoint(@Path("id") id: Long, @Body params: ApiWaypointNew): Call<ApiWaypoint>

    @POST("routes/{id}/waypoints")
    fun postWaypoints(
        @Path("id") id: Long,
        @Body waypoints: WaypointsWrapper
    ): Call<ApiWaypoints>

    @POST("notifications/read")
    fun readNotifications(): Call<ApiNotificationUnreadMessage>

    /**
     * The map is MutableMap<String, Any>, so Kotlin requires every value to be non-null.
     */
    @POST("user/devices")
    fun refreshToken(@Body params: MutableMap<String, Any>): Call<Any>

    @POST("user/register")
    fun register(@Body params: Map<String, Any>): Call<ApiUser>

    @POST("user/resend_confirmation")
    fun resendEmailConfirmation(): Call<Any>

    @POST("user/forgot_password")
    fun resetPassword(@Body params: Map<String, String?>): Call<Any>

    /**
     * The body values may be null here, unlike the Map<String, Any> taken by toggleLike. A null
     * share token omits the header.
     */
    @POST("favorites")
    fun toggleFavorite(
        @Body params: MutableMap<String, Any?>,
        @Header("X-Share-Token") shareToken: String?
    ): Call<Any>

    @POST("likes")
    fun toggleLike(
        @Body params: Map<String, Any>,
        @Header("X-Share-Token") shareToken: String?
    ): Call<Any>

    @POST("membercards/unlink")
    fun unlinkMembercard(@Body params: Map<String, String?>): Call<Any>

    /**
     * The new photo order is sent as a PhotoOrderHolder body, addressed by both the route id and
     * the waypoint id.
     */
    @POST("routes/{routeId}/waypoints/{waypointId}/photos")
    fun updatePhotos(
        @Path("routeId") routeId: Long,
        @Path("waypointId") waypointId: Long,
        @Body photos: PhotoOrderHolder
    ): Call<ApiPhotos>

    /**
     * Changes use POST to the resource path rather than PUT, as updateUser and updateWaypoint also
     * do.
     */
    @POST("routes/{id}")
    fun updateRoute(@Path("id") id: Long, @Body params: Map<String, String?>): Call<ApiRoute>

    @POST("user")
    fun updateUser(@Body params: Map<String, Any?>): Call<ApiUser>

    /**
     * ApiWaypoint is both the request body and the response type, so one model serves both
     * directions.
     */
    @POST("routes/{routeId}/waypoints/{id}")
    fun updateWaypoint(
        @Path("routeId") routeId: Long,
        @Path("id") id: Long,
        @Body params: ApiWaypoint
    ): Call<ApiWaypoint>

    @POST("photos")
    @Multipart
    fun uploadPhoto(
        @Part target: MultipartBody.Part,
        @Part targetId: MultipartBody.Part,
        @Part file: MultipartBody.Part,
        @Part style: MultipartBody.Part,
        @Part process: MultipartBody.Part
    ): Call<ApiPhotos>
}
