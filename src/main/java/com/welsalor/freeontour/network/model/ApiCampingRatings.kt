package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.base.AbsBaseApi

/**
 * Wraps a list of camping ratings that defaults to empty and extends AbsBaseApi.
 */
data class ApiCampingRatings(
        val ratings: List<ApiCampingRating> = emptyList()
) : AbsBaseApi() {

}
