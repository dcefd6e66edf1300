/*
 * Declares the suspending network operations for places, as two parallel sets for campings and
 * pitches plus two shared members. Each set offers a list fetch that can be bounded by a
 * north-east and a south-west LatLng corner, country and amenity lookups, a single-item fetch,
 * favorites, a ratings list, and posting and deleting a rating. Reads return the parsed model or
 * null. The two post methods return the retrofit Response, so callers can check the HTTP status as
 * well as the body. A camping rating carries thirteen Float scores and a pitch rating carries
 * four, each with a stay date and review text.
 */
package com.welsalor.freeontour.network.managers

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
import com.google.android.gms.maps.model.LatLng
import retrofit2.Response
import java.util.Date

interface ApiPlacesManager {
    /**
     * Both bounds default to null and forceRefresh defaults to true, so a bare getCampings() asks
     * for a forced, unbounded fetch; getPitches has the same defaults, while the ratings methods
     * require forceRefresh explicitly.
     */
    suspend fun getCampings(forceRefresh: Boolean = true, boundsNe: LatLng? = null, boundsSw: LatLng? = null): ApiCampings?
    suspend fun getCampingsCountries(): ApiCountries?
    suspend fun getCampingsAmenities(): ApiCampingFilterAmenities?
    suspend fun getCamping(campingId: Long): ApiCamping?
    suspend fun getCampingFavorites(): ApiCampingFavorites?
    suspend fun getCampingRatings(forceRefresh: Boolean, campingId: Long): ApiCampingRatings?
    suspend fun postCampingRatings(
        campingId: Long,
        stayDate: Date,
        ratingAvgOverall: Float,
        ratingAvgCatering: Float,
        ratingAvgLocation: Float,
        ratingAvgSanitary: Float,
        ratingAvgCalmness: Float,
        ratingAvgLeisure: Float,
        ratingAvgKidfriendly: Float,
        ratingAvgKidfriendly6: Float,
        ratingAvgKidfriendly18: Float,
        ratingAvgYouthfriendly: Float,
        ratingAvgSeniorfriendly: Float,
        ratingAvgInfrastructure: Float,
        ratingAvgPricequalityRatio: Float,
        review: String
    ): Response<ApiCampingRating>?
    suspend fun deleteCampingRating(ratingId: Long): Any?

    suspend fun getPitches(forceRefresh: Boolean = true, boundsNe: LatLng? = null, boundsSw: LatLng? = null): ApiPitches?
    suspend fun getPitchesCountries(): ApiCountries?
    suspend fun getPitchAmenities(): ApiPitchFilterAmenities?
    suspend fun getPitch(pitchId: Any): ApiPitch?
    suspend fun getPitchFavorites(): ApiPitchFavorites?
    suspend fun getPitchesRatings(forceRefresh: Boolean, pitchId: Long): ApiPitchRatings?
    suspend fun postPitchRatings(
        pitchId: Long,
        stayDate: Date,
        ratingGeneral: Float,
        ratingGround: Float,
        ratingFacilities: Float,
        ratingRecreation: Float,
        review: String
    ): Response<ApiPitchRating>?
    suspend fun deletePitchRating(ratingId: Long): Any?

    fun hasMoreToLoad(filter: String): Boolean
    /**
     * Returns the same ApiCountries type as the camping and pitch country lookups.
     */
    suspend fun getRoutesCountries(): ApiCountries?
}
