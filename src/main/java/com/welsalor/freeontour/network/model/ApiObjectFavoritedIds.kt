/*
 * Holds favorites as a list of id and object-type pairs.
 */
package com.welsalor.freeontour.network.model

class ApiObjectFavoritedIds (
        val favorites: List<ApiObjectId>
    )
