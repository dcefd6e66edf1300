/*
 * Wraps the routes listed under the JSON likes key as ApiRoute values.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiRouteLikes(
        @SerializedName("likes")
        val likes: List<ApiRoute>
)
