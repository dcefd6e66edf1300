/*
 * Declares the app's search calls. Each suspend function returns the hits of one kind: articles,
 * routes, campings, pitches, camping pitches, partners or suggestions. Plain functions answer
 * queries about paging state. Default arguments declared here hold for every caller, because
 * Kotlin overrides cannot redeclare them.
 */
package com.welsalor.freeontour.network.managers

import com.algolia.search.saas.Query
import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchCampingPitch
import com.welsalor.freeontour.network.model.ApiSearchPartner
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.network.model.ApiSearchRoute
import com.welsalor.freeontour.network.model.ApiSearchSuggestion

/**
 * Searches the Algolia indexes; paging state is kept per index and filter.
 */
interface SearchManager {
    fun setAlgoliaClient(algoliaToken: String)

    /**
     * Two overloads: one takes a single index name and the other a list of index names, with the
     * same text, filter and refresh flag.
     */
    suspend fun searchArticles(index: String, text: String, filter: List<String>, forceRefresh: Boolean, algoliaToken: String? = null): List<ApiArticle>

    suspend fun searchArticles(indexes: List<String>, text: String, filter: List<String>, forceRefresh: Boolean, algoliaToken: String? = null): List<ApiArticle>

    suspend fun recommendedSearches(indexes: ArrayList<String>, filter: List<String>, forceRefresh: Boolean): List<ApiSearchSuggestion>

    suspend fun searchRoutes(text: String, filter: List<String> = listOf(), forceRefresh: Boolean = true, index: String = "routes", algoliaToken: String = ""): List<ApiSearchRoute>

    // The route search screen's form: a new query starts over, a next page goes on; a user key searches that user's routes.
    suspend fun searchRoutes(text: String, searchPrivateRoutes: Boolean, userApiKey: String = ""): List<ApiSearchRoute> =
            searchRoutes(text, listOf(), searchPrivateRoutes, "routes", userApiKey)

    suspend fun searchCampingPitches(isCamping: Boolean, text: String, filter: List<String>, forceRefresh: Boolean, index: String, boundingBox: Query.GeoRect? = null): List<ApiSearchCampingPitch>

    /**
     * Called with no arguments, this searches the "campings" index with empty text, no filter and
     * a forced refresh. searchPitches defaults the same way, using the "pitches" index.
     */
    suspend fun searchCampings(text: String = "", filter: List<String> = listOf(), forceRefresh: Boolean = true, index: String = "campings", boundingBox: Query.GeoRect? = null): List<ApiSearchCamping>

    suspend fun searchPitches(text: String = "", filter: List<String> = listOf(), forceRefresh: Boolean = true, index: String = "pitches", boundingBox: Query.GeoRect? = null): List<ApiSearchPitch>

    suspend fun searchPartners(text: String, filter: List<String>, forceRefresh: Boolean, boundingBox: Query.GeoRect? = null): List<ApiSearchPartner>

    fun getNumberOfSearchRecords(filter: String): Int

    /**
     * Two overloads of the paging check: one is keyed by a key plus a filter list, the other by a
     * single filter string, like getNumberOfSearchRecords.
     */
    fun hasMoreToSearch(key: String, filter: List<String>): Boolean

    fun hasMoreToSearch(filter: String): Boolean
}
