/*
 * Holds a pitch's list of ratings, empty by default, and extends AbsBaseApi.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.base.AbsBaseApi

data class ApiPitchRatings(
        val ratings: List<ApiPitchRating> = listOf()
): AbsBaseApi()
