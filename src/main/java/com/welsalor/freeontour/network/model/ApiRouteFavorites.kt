/*
 * Pairs the favorite routes with an ApiMeta, read from the favorites and meta keys.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiRouteFavorites(
		@SerializedName("favorites") val favorites : List<ApiRoute>,
		@SerializedName("meta") val meta : ApiMeta)
