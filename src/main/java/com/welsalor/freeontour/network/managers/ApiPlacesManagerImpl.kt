/*
 * Wraps the callback-based Retrofit calls of FotApi in suspend functions for the places screens,
 * covering pitches, campings, their ratings, favorites, amenity filters and country lists. Most
 * methods enqueue a call inside suspendCancellableCoroutine and resume with the response body, or
 * null on any failure, after broadcasting NO_INTERNET or NOT_SUCCESSFUL through the base manager.
 * A body that extends AbsBaseApi is passed to handleApiMeta under its class's simple name. Paged
 * list methods first ask getCurrentPage for a page using the simple name of the expected result
 * class. The two rating posts build a form map and go through the base class's execute, so they
 * return the whole Response rather than a body.
 */
package com.welsalor.freeontour.network.managers

import android.content.Context
import android.text.format.DateFormat
import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.api.FotApi
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiCampingFavorites
import com.welsalor.freeontour.network.model.ApiCampingFilterAmenities
import com.welsalor.freeontour.network.model.ApiCampingRating
import com.welsalor.freeontour.network.model.ApiCampingRatings
import com.welsalor.freeontour.network.model.ApiCampings
import com.welsalor.freeontour.network.model.ApiCountries
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiPitchFavorites
import com.welsalor.freeontour.network.model.ApiPitchFilterAmenities
import com.welsalor.freeontour.network.model.ApiPitchRating
import com.welsalor.freeontour.network.model.ApiPitchRatings
import com.welsalor.freeontour.network.model.ApiPitches
import com.welsalor.freeontour.utils.NetworkError.NOT_SUCCESSFUL
import com.welsalor.freeontour.utils.NetworkError.NO_INTERNET
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date
import kotlin.coroutines.resume

/**
 * The Context is only passed up to AbsBaseApiManager, and every request goes through the injected
 * FotApi. No state is held here, so any paging or meta bookkeeping lives in the base class and is
 * reached through getCurrentPage and handleApiMeta.
 */
class ApiPlacesManagerImpl(context: Context, private val api: FotApi) : AbsBaseApiManager(context), ApiPlacesManager {
    /**
     * This is the template the other GET methods copy. The caller stays suspended until one of the
     * two callbacks below runs, and exactly one of them resumes the continuation.
     */
    override suspend fun getCampingFavorites(): ApiCampingFavorites? {
        // The lambda runs right away and starts the request asynchronously. It returns without
        // resuming, so the coroutine waits for Retrofit's callback.
        return suspendCancellableCoroutine { c ->
            api.getCampingFavorites().enqueue(object : Callback<ApiCampingFavorites>{
                // Transport-level failure, such as no connection or a timeout. Any such error is
                // reported as NO_INTERNET, and the caller gets null, so it cannot tell this apart
                // from an unsuccessful HTTP status.
                override fun onFailure(call: Call<ApiCampingFavorites>, t: Throwable?) {
                    t?.log()
                    // The broadcast happens before resume, so listeners get the error before the
                    // suspended caller continues.
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                // Runs for every HTTP reply, including 4xx and 5xx. The response parameter is
                // declared nullable, and a null one is handled like a transport failure.
                override fun onResponse(call: Call<ApiCampingFavorites>, response: Response<ApiCampingFavorites>?) {
                    // A non-2xx status only broadcasts an error and does not return early.
                    // Retrofit leaves body() null for unsuccessful responses, so the caller still
                    // ends up with null.
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    // Without a body, both the safe cast and the meta step below are skipped. A
                    // body whose type does not extend AbsBaseApi also passes through with no meta
                    // handling.
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    // This resumes with the same body object that was just given to handleApiMeta.
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * Same enqueue, broadcast and resume flow as getCampingFavorites, for pitch favorites.
     */
    override suspend fun getPitchFavorites(): ApiPitchFavorites? {
        return suspendCancellableCoroutine { c ->
            api.getPitchFavorites().enqueue(object : Callback<ApiPitchFavorites>{
                override fun onFailure(call: Call<ApiPitchFavorites>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    // A null result here means a failure was already broadcast, so callers need
                    // not report it again.
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiPitchFavorites>, response: Response<ApiPitchFavorites>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * Bounds and page go into one query map for a paged, optionally map-restricted pitch list.
     */
    override suspend fun getPitches(forceRefresh: Boolean, boundsNe: LatLng?, boundsSw: LatLng?): ApiPitches? {
        // LinkedHashMap keeps insertion order, so the map iterates as bounds_ne, bounds_sw, then
        // page.
        val params = LinkedHashMap<String, String>()
        // Bounds are added only when both corners are present. If either is null, neither is sent
        // and only the page goes out.
        if (boundsNe != null && boundsSw != null) {
            // Each corner becomes "latitude,longitude" from Double.toString. For example, latitude
            // 52.5 and longitude 4.25 give "52.5,4.25".
            params["bounds_ne"] = boundsNe.latitude.toString() + "," + boundsNe.longitude
            params["bounds_sw"] = boundsSw.latitude.toString() + "," + boundsSw.longitude
        }
        // The page is worked out before suspending, under the key "ApiPitches". forceRefresh is
        // handed to getCurrentPage unchanged, and this method does nothing else with it.
        params["page"] = getCurrentPage(ApiPitches::class.java.simpleName, forceRefresh).toString()
        return suspendCancellableCoroutine { c ->
            api.getPitches(params).enqueue(object : Callback<ApiPitches>
            {
                override fun onFailure(call: Call<ApiPitches>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                // A successful ApiPitches body reaches handleApiMeta under the same "ApiPitches"
                // name used for getCurrentPage above, when its runtime class is exactly
                // ApiPitches.
                override fun onResponse(call: Call<ApiPitches>, response: Response<ApiPitches>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * The id is passed to the api untouched.
     */
    override suspend fun getPitch(pitchId: Any): ApiPitch? {
        // Same callback flow as the other single-object getters, with pitchId passed straight to
        // api.getPitch.
        return suspendCancellableCoroutine { c ->
            api.getPitch(pitchId).enqueue(object : Callback<ApiPitch> {
                override fun onFailure(call: Call<ApiPitch>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiPitch>, response: Response<ApiPitch>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    // The caller gets null for both a missing pitch (non-2xx) and a network
                    // failure, and only the broadcast tells them apart.
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * Paged ratings for one pitch, sent as a single "page" query entry.
     */
    override suspend fun getPitchesRatings(forceRefresh: Boolean, pitchId: Long): ApiPitchRatings? {
        // The paging key is only the class name "ApiPitchRatings", and getCurrentPage never sees
        // pitchId. Whatever it tracks is therefore shared by all pitches.
        val page = getCurrentPage(ApiPitchRatings::class.java.simpleName, forceRefresh)
        return suspendCancellableCoroutine { c ->
            api.getPitchesRatings(pitchId, mapOf("page" to "$page")).enqueue(object : Callback<ApiPitchRatings> {
                override fun onFailure(call: Call<ApiPitchRatings>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiPitchRatings>, response: Response<ApiPitchRatings>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    // As in the other getters, a non-successful reply resumes with null after
                    // NOT_SUCCESSFUL has been broadcast.
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * Scores of 0 or below mean "not given". The three optional sub-scores are then left out of
     * the request. The general score and the review are always sent.
     */
    override suspend fun postPitchRatings(pitchId: Long, stayDate: Date, ratingGeneral: Float, ratingGround: Float, ratingFacilities: Float, ratingRecreation: Float, review: String): Response<ApiPitchRating>? {
        // The map always holds stay_date, rating_general and review. stay_date is formatted as a
        // two-digit day, two-digit month and four-digit year joined by hyphens, and the
        // CharSequence from DateFormat is stored as-is in this Any? map.
        val params = mutableMapOf<String, Any?>(
                "stay_date" to DateFormat.format("dd-MM-yyyy", stayDate),
                "rating_general" to ratingGeneral,
                "review" to review)
        // With the strict "> 0f" test, a sub-score of 0f or any negative value is left out, while
        // 0.5f is sent. A ratingGround of 0f therefore sends no rating_ground key at all.
        if (ratingGround > 0f) params["rating_ground"] = ratingGround
        if (ratingFacilities > 0f) params["rating_facilities"] = ratingFacilities
        if (ratingRecreation > 0f) params["rating_recreation"] = ratingRecreation
        // This method does not use the callback pattern. execute in the base class runs the call,
        // and the caller gets the Response so it can read the status and error body.
        return execute(api.postPitchRating(pitchId, params))
    }
    /**
     * Country list for campings, using the shared callback flow.
     */
    override suspend fun getCampingsCountries(): ApiCountries? {
        return suspendCancellableCoroutine { c ->
            api.getCampingsCountries().enqueue(object : Callback<ApiCountries>{
                override fun onFailure(call: Call<ApiCountries>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiCountries>, response: Response<ApiCountries>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    // All three country methods return ApiCountries. Their bodies all reach
                    // handleApiMeta under the one name "ApiCountries", so that step cannot tell
                    // them apart by name.
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * Country list for routes, with the same flow and result type as getCampingsCountries.
     */
    override suspend fun getRoutesCountries(): ApiCountries? {
        return suspendCancellableCoroutine { c ->
            api.getRoutesCountries().enqueue(object : Callback<ApiCountries>{
                override fun onFailure(call: Call<ApiCountries>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiCountries>, response: Response<ApiCountries>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }
            })
        }
    }

    /**
     * Country list for pitches, again returning ApiCountries through the same callbacks.
     */
    override suspend fun getPitchesCountries(): ApiCountries? {
        return suspendCancellableCoroutine { c ->
            api.getPitchesCountries().enqueue(object : Callback<ApiCountries>{
                override fun onFailure(call: Call<ApiCountries>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiCountries>, response: Response<ApiCountries>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * The result type is Any, so the caller gets whatever object the converter produced for the
     * delete reply, or null.
     */
    override suspend fun deletePitchRating(ratingId: Long): Any? {
        return suspendCancellableCoroutine { c ->
            api.deletePitchRating(ratingId).enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    // With a body of type Any, meta handling runs only if the converted object
                    // happens to be an AbsBaseApi instance.
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * Amenity filter options for campings, fetched through api.getCampingAmenities with the shared
     * callback flow.
     */
    override suspend fun getCampingsAmenities(): ApiCampingFilterAmenities? {
        return suspendCancellableCoroutine { c ->
            api.getCampingAmenities().enqueue(object : Callback<ApiCampingFilterAmenities>{
                override fun onFailure(call: Call<ApiCampingFilterAmenities>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiCampingFilterAmenities>, response: Response<ApiCampingFilterAmenities>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * Amenity filter options for pitches, with the same flow as getCampingsAmenities.
     */
    override suspend fun getPitchAmenities(): ApiPitchFilterAmenities? {
        return suspendCancellableCoroutine { c ->
            api.getPitchAmenities().enqueue(object : Callback<ApiPitchFilterAmenities>{
                override fun onFailure(call: Call<ApiPitchFilterAmenities>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiPitchFilterAmenities>, response: Response<ApiPitchFilterAmenities>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }
            })
        }
    }

    /**
     * A single camping by numeric id, using the same flow as getPitch.
     */
    override suspend fun getCamping(campingId: Long): ApiCamping? {
        return suspendCancellableCoroutine { c ->
            api.getCamping(campingId).enqueue(object : Callback<ApiCamping> {
                override fun onFailure(call: Call<ApiCamping>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiCamping>, response: Response<ApiCamping>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }

            })
        }
    }
    /**
     * Camping counterpart of getPitches, with the same bounds rule and query map layout.
     */
    override suspend fun getCampings(forceRefresh: Boolean, boundsNe: LatLng?, boundsSw: LatLng?): ApiCampings? {
        val params = LinkedHashMap<String, String>()
        // As with pitches, both corners must be non-null before either bounds entry is added.
        if (boundsNe != null && boundsSw != null) {
            params["bounds_ne"] = boundsNe.latitude.toString() + "," + boundsNe.longitude
            params["bounds_sw"] = boundsSw.latitude.toString() + "," + boundsSw.longitude
        }
        // The page key here is "ApiCampings", so camping paging is kept apart from the
        // "ApiPitches" key.
        params["page"] = getCurrentPage(ApiCampings::class.java.simpleName, forceRefresh).toString()
        return suspendCancellableCoroutine { c ->
            api.getCampings(params).enqueue(object : Callback<ApiCampings>
            {
                override fun onFailure(call: Call<ApiCampings>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiCampings>, response: Response<ApiCampings>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * Paged ratings for one camping. As with pitch ratings, the page key "ApiCampingRatings"
     * ignores campingId.
     */
    override suspend fun getCampingRatings(forceRefresh: Boolean, campingId: Long): ApiCampingRatings? {
        val page = getCurrentPage(ApiCampingRatings::class.java.simpleName, forceRefresh)
        return suspendCancellableCoroutine { c ->
            api.getCampingRatings(campingId, mapOf("page" to "$page")).enqueue(object : Callback<ApiCampingRatings> {
                override fun onFailure(call: Call<ApiCampingRatings>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<ApiCampingRatings>, response: Response<ApiCampingRatings>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    c.resume(response?.body())
                }
            })
        }
    }
    /**
     * Only the stay date, the overall average and the review are sent unconditionally. The twelve
     * sub-averages after them are optional.
     */
    override suspend fun postCampingRatings(campingId: Long, stayDate: Date, ratingAvgOverall: Float, ratingAvgCatering: Float, ratingAvgLocation: Float, ratingAvgSanitary: Float, ratingAvgCalmness: Float, ratingAvgLeisure: Float, ratingAvgKidfriendly: Float, ratingAvgKidfriendly6: Float, ratingAvgKidfriendly18: Float, ratingAvgYouthfriendly: Float, ratingAvgSeniorfriendly: Float, ratingAvgInfrastructure: Float, ratingAvgPricequalityRatio: Float, review: String): Response<ApiCampingRating>? {
        // The overall score goes under "rating_avg_overall", while every optional sub-score below
        // uses a key that starts with "avg_".
        val params = mutableMapOf<String, Any?>(
                "stay_date" to DateFormat.format("dd-MM-yyyy", stayDate),
                "rating_avg_overall" to ratingAvgOverall,
                "review" to review
        )
        // Each of the twelve checks adds its key only for a score above 0f. Their order here
        // differs from the parameter list, but the checks do not depend on each other.
        if (ratingAvgLocation > 0f) params["avg_location"] = ratingAvgLocation
        if (ratingAvgSanitary > 0f) params["avg_sanitary"] = ratingAvgSanitary
        if (ratingAvgCatering > 0f) params["avg_catering"] = ratingAvgCatering
        if (ratingAvgCalmness > 0f) params["avg_calmness"] = ratingAvgCalmness
        if (ratingAvgLeisure > 0f) params["avg_leisure"] = ratingAvgLeisure
        if (ratingAvgKidfriendly > 0f) params["avg_kidfriendly"] = ratingAvgKidfriendly
        if (ratingAvgKidfriendly6 > 0f) params["avg_kidfriendly6"] = ratingAvgKidfriendly6
        if (ratingAvgKidfriendly18 > 0f) params["avg_kidfriendly18"] = ratingAvgKidfriendly18
        if (ratingAvgYouthfriendly > 0f) params["avg_youthfriendly"] = ratingAvgYouthfriendly
        if (ratingAvgSeniorfriendly > 0f) params["avg_seniorfriendly"] = ratingAvgSeniorfriendly
        if (ratingAvgInfrastructure > 0f) params["avg_infrastructure"] = ratingAvgInfrastructure
        if (ratingAvgPricequalityRatio > 0f) params["avg_pricequality_ratio"] = ratingAvgPricequalityRatio
        // As with pitch ratings, execute returns the raw Response so the caller can check whether
        // the post was accepted.
        return execute(api.postCampingRating(campingId, params))
    }
    /**
     * Camping counterpart of deletePitchRating, with the same Any result and the same callback
     * flow.
     */
    override suspend fun deleteCampingRating(ratingId: Long): Any? {
        return suspendCancellableCoroutine { c ->
            api.deleteCampingRating(ratingId).enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable?) {
                    t?.log()
                    broadcastError(NO_INTERNET)
                    c.resume(null)
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                    if (response == null) broadcastError(NO_INTERNET) else if (!response.isSuccessful) broadcastError(NOT_SUCCESSFUL)
                    val result = response?.body()
                    (result as? AbsBaseApi)?.run { handleApiMeta(this::class.java.simpleName, this) }
                    // Resumes with null on a non-successful reply, and also when the delete reply
                    // carries no body.
                    c.resume(response?.body())
                }
            })
        }
    }
}
