/*
 * Holds likes as a list of ApiObjectId id-and-type pairs.
 */
package com.welsalor.freeontour.network.model

class ApiObjectLikedIds (
        val likes: List<ApiObjectId>
    )
