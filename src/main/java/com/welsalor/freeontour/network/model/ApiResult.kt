/*
 * Holds a list of ApiSearch pages, each carrying hits of type T.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiResult <T>(
        @SerializedName("results")
        val results: List<ApiSearch<T>> = listOf()
)
