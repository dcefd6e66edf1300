/*
 * Holds a list of favorite ApiObject items plus a totalItemCount value.
 */
package com.welsalor.freeontour.network.model

class ApiObjectFavorites (
        val favorites: List<ApiObject>,
        val totalItemCount: Int
    )
