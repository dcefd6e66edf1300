/*
 * Holds one page of search hits with paging counters and an index name.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * Since T is covariant, ApiSearch<Sub> can be passed where ApiSearch<Super> is expected.
 */
data class ApiSearch<out T> (
        @SerializedName("hits")
        val hits: List<T> = listOf(),
        val page: Int = 0,
        val nbHits: Int = 0,
        val nbPages: Int = 0,
        val hitsPerPage: Int = 0,
        val index: String =""
)
