/*
 * Runs Algolia searches for articles, routes, campings, pitches, partners and search suggestions,
 * and turns each JSON response into a list of API models with Gson. Each search reads its page
 * number from the inherited Pagination state through createQuery. It sends the query through the
 * safeSearch or multiSafeSearch extensions, then writes back the next page, a record count and a
 * done flag under a string key. Keys are an index name followed by the text form of the filter
 * list, so "pitches" with ["a:1"] becomes "pitches[a:1]", and hasMoreToSearch rebuilds keys the
 * same way. Most calls use a shared client built from stored preferences, while some build a
 * client from a token for that call only.
 */
package com.welsalor.freeontour.network.managers

import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.IndexQuery
import com.algolia.search.saas.Query
import com.welsalor.freeontour.base.Pagination
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.extensions.multiSafeSearch
import com.welsalor.freeontour.extensions.safeSearch
import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiResult
import com.welsalor.freeontour.network.model.ApiSearch
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchCampingPitch
import com.welsalor.freeontour.network.model.ApiSearchPartner
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.network.model.ApiSearchRoute
import com.welsalor.freeontour.network.model.ApiSearchSuggestion
import com.welsalor.freeontour.system.Preferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber

/**
 * Page progress lives in the Pagination superclass, so one instance tracks every index and filter
 * combination it has searched. The filter list's order is part of the key, so ["a","b"] and
 * ["b","a"] are tracked separately.
 */
class SearchManagerImpl(
    private val gson: Gson,
    private val preferences: Preferences,
) : Pagination(), SearchManager {

    /**
     * Shared client built from the stored "algoliaAppId" and "algoliaKeyGeneral" preferences. It
     * is a var so that setAlgoliaClient can replace it.
     */
    private var client = Client(
        preferences.getString("algoliaAppId"),
        preferences.getString("algoliaKeyGeneral")
    )

    /**
     * Swaps the shared client for every later call that uses this.client, keeping the stored app
     * id and using the given token as the key.
     */
    override fun setAlgoliaClient(algoliaToken: String) {
        client = Client(
            preferences.getString("algoliaAppId"),
            algoliaToken
        )
    }

    /**
     * Fetches the next page of articles from one named index, sent as a multi-index query. Returns
     * an empty list when that key is done and forceRefresh is false, or when the search result is
     * null.
     */
    override suspend fun searchArticles(
        index: String,
        text: String,
        filter: List<String>,
        forceRefresh: Boolean,
        algoliaToken: String?
    ): List<ApiArticle> {

        // A null or empty token falls back to the shared client. A non-empty token builds a client
        // for this call only and leaves this.client unchanged.
        val client = if(algoliaToken != null && algoliaToken.isNotEmpty()){
            Client(
                preferences.getString("algoliaAppId"),
                algoliaToken
            )
        }else this.client

        val indexes = listOf<Index>(client.getIndex(index))

        // Articles have no geographic limit, so createQuery does not add a bounding box or raise
        // hits per page.
        val boundingBox: Query.GeoRect? =null

        val indexQueries = ArrayList<IndexQuery>()
        // indexfilter concatenates the key of every index. With a single index it equals that
        // index's key, for example "articles[lang:en]".
        var indexfilter = ""
        for (i in indexes) {
            indexfilter += i.rawIndexName + filter
            // Keys already flagged are skipped unless forceRefresh is set, so an index whose pages
            // are used up is not requested again.
            if (hasMoreToLoad(i.rawIndexName + filter) || forceRefresh)
                indexQueries.add(
                    createIndexQuery(
                        i,
                        text,
                        filter,
                        forceRefresh,
                        boundingBox
                    )
                )
        }

        // Nothing is left to request, so the combined key is flagged and an empty list is returned
        // without a network call.
        if (indexQueries.size == 0) {
            setNoMoreToLoad(indexfilter, true)
            return ArrayList()
        }

        // A null result returns early, before any pagination state is written.
        val responseJson = client.multiSafeSearch(indexQueries) ?: return emptyList()

        // Parse the result into an ApiResult object
        val type = TypeToken.getParameterized(ApiResult::class.java, ApiArticle::class.java).type
        // Gson throws on malformed JSON, and nothing here catches it.
        val apiResult = gson.fromJson<ApiResult<ApiArticle>>(responseJson.toString(), type)

        val hits = ArrayList<ApiArticle>()

        // noMorePages is set to true when any index still has pages. Only a false value makes the
        // combined key get flagged below.
        var noMorePages = false

        for (hitResponse in apiResult.results) {

            val total = hitResponse.nbHits
            hits.addAll(hitResponse.hits)

            // Pages count from zero. With nbPages 3 and page 0, 3 <= 1 is false, so page 1 is
            // stored for the next call. At page 2, 3 <= 3 is true and the key is flagged. With no
            // hits nbPages is 0, which is also flagged. The key uses the index name reported in
            // the response.
            if (hitResponse.nbPages <= hitResponse.page + 1) {
                setNoMoreToLoad(hitResponse.index + filter, true)
            } else {
                setCurrentPage(
                    hitResponse.index + filter,
                    hitResponse.page + 1
                )
                noMorePages = true
            }
        }
        Timber.d("Hits: " + hits.size)

        // The stored count is the number of hits in this batch, not the nbHits total reported by
        // the server.
        setNumberOfRecords(indexfilter, hits.size)
        if (!noMorePages) {
            setNoMoreToLoad(indexfilter, true)
        }

        return hits
    }

    /**
     * Same flow as the single-index version, but several indexes go in one multi-query. Hits from
     * all of them are appended in the order of the results. The combined key joins each index key
     * in order, so ["a","b"] with ["x"] gives "a[x]b[x]".
     */
    override suspend fun searchArticles(
        indexes: List<String>,
        text: String,
        filter: List<String>,
        forceRefresh: Boolean,
        algoliaToken: String?
    ): List<ApiArticle> {

        val client = if(algoliaToken != null && algoliaToken.isNotEmpty()){
            Client(
                preferences.getString("algoliaAppId"),
                algoliaToken
            )
        }else this.client

        val algoliaIndexes = arrayListOf<Index>()
        for (i in indexes) {
            algoliaIndexes.add(client.getIndex(i))
        }

        val boundingBox: Query.GeoRect? =null

        val indexQueries = ArrayList<IndexQuery>()
        var indexfilter = ""
        for (i in algoliaIndexes) {
            indexfilter += i.rawIndexName + filter
            // Each index is checked on its own key, so a finished index drops out while the others
            // keep paging.
            if (hasMoreToLoad(i.rawIndexName + filter) || forceRefresh)
                indexQueries.add(
                    createIndexQuery(
                        i,
                        text,
                        filter,
                        forceRefresh,
                        boundingBox
                    )
                )
        }

        if (indexQueries.size == 0) {
            setNoMoreToLoad(indexfilter, true)
            return ArrayList()
        }

        val responseJson = client.multiSafeSearch(indexQueries)?: return emptyList()

        // Parse the result into an ApiResult object
        val type = TypeToken.getParameterized(ApiResult::class.java, ApiArticle::class.java).type
        val apiResult = gson.fromJson<ApiResult<ApiArticle>>(responseJson.toString(), type)

        val hits = ArrayList<ApiArticle>()

        var noMorePages = false

        for (hitResponse in apiResult.results) {

            val total = hitResponse.nbHits
            hits.addAll(hitResponse.hits)

            // Each index's own key advances or is flagged independently of the other indexes in
            // the batch.
            if (hitResponse.nbPages <= hitResponse.page + 1) {
                setNoMoreToLoad(hitResponse.index + filter, true)
            } else {
                setCurrentPage(
                    hitResponse.index + filter,
                    hitResponse.page + 1
                )
                noMorePages = true
            }
        }
        Timber.d("Hits: " + hits.size)

        // The combined key is flagged only when no index reported further pages.
        setNumberOfRecords(indexfilter, hits.size)
        if (!noMorePages) {
            setNoMoreToLoad(indexfilter, true)
        }

        return hits

    }

    /**
     * Fetches suggestions from the fixed "search_suggestions" index with no search text.
     */
    override suspend fun recommendedSearches(
        indexes: ArrayList<String>,
        filter: List<String>,
        forceRefresh: Boolean
    ): List<ApiSearchSuggestion> {

        val index = client.getIndex("search_suggestions")

        Timber.d("Searching: " + "")
        Timber.d("Filter: $filter")

        val query = createQuery(index,"", filter, forceRefresh)

        // Overrides the page chosen in createQuery, so this always fetches the first 100 hits. The
        // stored page is still advanced at the next steps.
        query.setPage(0)
        query.setHitsPerPage(100)

        // A null result returns before the page counter is touched.
        val responseJson = index.safeSearch(query)?: return emptyList()

        val indexfilter = index.rawIndexName+filter
        // Advances the stored page before parsing. For example, a stored 0 becomes 1, which the
        // next createQuery reads for the same key.
        val pageNumber = getCurrentPage(indexfilter, false) + 1
        setCurrentPage(indexfilter, pageNumber)

        // Parse the result into an ApiSearch object
        val type =
            TypeToken.getParameterized(ApiSearch::class.java, ApiSearchSuggestion::class.java).type
        val apiSearch = gson.fromJson<ApiSearch<ApiSearchSuggestion>>(responseJson.toString(), type)

        // nbHits is the server's total across all pages, unlike the per-batch counts stored by the
        // multi-index searches.
        setNumberOfRecords(indexfilter, apiSearch.nbHits)

        Timber.d("Hits: " + apiSearch.nbHits)
        Timber.d("Pages: " + apiSearch.page + " / " + apiSearch.nbPages)
        log("Pages: nbPages: " + apiSearch.nbPages + ", page+1: " + (apiSearch.page + 1) + ", indexfilter: " + indexfilter)

        // Pages count from zero, so with nbPages 3 the last page is page 2, and with no hits
        // nbPages is 0. On the last page, or with none, the key is marked done.
        if (apiSearch.nbPages <= apiSearch.page + 1) {
            setNoMoreToLoad(indexfilter, true)
        }

        return apiSearch.hits
    }

    // INFO: this is not used
    private suspend inline fun <reified T> searchForSuggestions(
        indexes: ArrayList<String>,
        filter: List<String>,
        forceRefresh: Boolean
    ) : List<T> {

        // Builds one IndexQuery per index name without consulting hasMoreToLoad and without
        // writing any page state afterwards.
        val indexQueries = ArrayList<IndexQuery>()
        for (i in indexes) {
            val index = client.getIndex(i)
            indexQueries.add(
                createIndexQuery(index,"", filter, forceRefresh)
            )
        }

        val responseJson = client.multiSafeSearch(indexQueries)

        // Parse the result into an ApiSearch object
        val type =
            TypeToken.getParameterized(ApiSearch::class.java, T::class.java).type
        val apiSearch = gson.fromJson<ApiSearch<T>>(responseJson.toString(), type)

        return apiSearch.hits
    }

    /**
     * Searches routes with a non-null token. A non-empty token builds a client for this call only,
     * and an empty one uses the shared client. In both cases an empty index name falls back to
     * "routes".
     */
    override suspend fun searchRoutes(
        text: String,
        filter: List<String>,
        forceRefresh: Boolean,
        index: String,
        algoliaToken: String
    ): List<ApiSearchRoute> {

        var reindex: Index
        if(algoliaToken.isNotEmpty()) {
            val client = Client(
                preferences.getString("algoliaAppId"),
                algoliaToken
            )
            reindex = if (index.isEmpty()) client.getIndex("routes") else client.getIndex(index)
        }else{
            reindex = if (index.isEmpty()) client.getIndex("routes") else client.getIndex(index)
        }

        Timber.d("Searching: $text")
        Timber.d("Filter: $filter")

        // createQuery supplies the stored page for this index and filter key, so repeated calls
        // walk through the pages.
        val query = createQuery(reindex, text, filter, forceRefresh)

        val responseJson = reindex.safeSearch(query) ?: return emptyList()

        val indexfilter = reindex.rawIndexName + filter

        // Stores the next page number for this key before the response is parsed.
        val pageNumber = getCurrentPage(indexfilter, false) + 1
        setCurrentPage(indexfilter, pageNumber)

        // Parse the result into an ApiSearch object
        val type =
            TypeToken.getParameterized(ApiSearch::class.java, ApiSearchRoute::class.java).type
        val apiSearch = gson.fromJson<ApiSearch<ApiSearchRoute>>(responseJson.toString(), type)

        // Stores the server's total hit count, which getNumberOfSearchRecords later returns for
        // this key.
        setNumberOfRecords(indexfilter, apiSearch.nbHits)

        Timber.d("Hits: " + apiSearch.nbHits)
        Timber.d("Pages: " + apiSearch.page + " / " + apiSearch.nbPages)
        log("Pages: nbPages: " + apiSearch.nbPages + ", page+1: " + (apiSearch.page + 1) + ", indexfilter: " + indexfilter)

        // Pages count from zero, so page + 1 reaching nbPages means this was the last page.
        if (apiSearch.nbPages <= apiSearch.page + 1) {
            setNoMoreToLoad(indexfilter, true)
        }

        return apiSearch.hits
    }

    /**
     * Delegates to searchCampings or searchPitches depending on isCamping, and returns that list
     * as List<ApiSearchCampingPitch>.
     */
    override suspend fun searchCampingPitches(
        isCamping: Boolean,
        text: String,
        filter: List<String>,
        forceRefresh: Boolean,
        index: String,
        boundingBox: Query.GeoRect?
    ): List<ApiSearchCampingPitch> {
        return if(isCamping)
            searchCampings(text, filter, forceRefresh, index, boundingBox) as List<ApiSearchCampingPitch>
    else
            searchPitches(text, filter, forceRefresh, index, boundingBox) as List<ApiSearchCampingPitch>
    }

    /**
     * Searches campings, with an empty index name falling back to "campings". Paging follows the
     * same read, advance and flag steps as searchRoutes.
     */
    override suspend fun searchCampings(
        text: String,
        filter: List<String>,
        forceRefresh: Boolean,
        index: String,
        boundingBox: Query.GeoRect?
    ): List<ApiSearchCamping> {
        val reindex = if (index.isEmpty()) client.getIndex("campings") else client.getIndex(index)

        Timber.d("Searching: $text")
        Timber.d("Filter: $filter")

        // Passes "type:camping" as facets, which replaces the "*" default in createQuery. A
        // non-null boundingBox limits hits to that rectangle at 100 per page.
        val query = createQuery(reindex, text, filter, forceRefresh, boundingBox, "type:camping")

        val responseJson = reindex.safeSearch(query)?: return emptyList()

        val indexfilter = reindex.rawIndexName + filter

        val pageNumber = getCurrentPage(indexfilter, false) + 1
        setCurrentPage(indexfilter, pageNumber)

        // Parse the result into an ApiSearch object
        val type =
            TypeToken.getParameterized(ApiSearch::class.java, ApiSearchCamping::class.java).type
        val apiSearch = gson.fromJson<ApiSearch<ApiSearchCamping>>(responseJson.toString(), type)

        setNumberOfRecords(indexfilter, apiSearch.nbHits)

        Timber.d("Hits: " + apiSearch.nbHits)
        Timber.d("Pages: " + apiSearch.page + " / " + apiSearch.nbPages)
        log("Pages: nbPages: " + apiSearch.nbPages + ", page+1: " + (apiSearch.page + 1) + ", indexfilter: " + indexfilter)

        // Flags the key once page + 1 reaches nbPages, and also when nbPages is 0.
        if (apiSearch.nbPages <= apiSearch.page + 1) {
            setNoMoreToLoad(indexfilter, true)
        }

        return apiSearch.hits
    }

    /**
     * Searches pitches, with an empty index name falling back to "pitches". Facets keep the "*"
     * default.
     */
    override suspend fun searchPitches(
        text: String,
        filter: List<String>,
        forceRefresh: Boolean,
        index: String,
        boundingBox: Query.GeoRect?
    ): List<ApiSearchPitch> {

        val reindex = if (index.isEmpty()) client.getIndex("pitches") else client.getIndex(index)

        Timber.d("Searching: $text")
        Timber.d("Filter: $filter")

        val query = createQuery(reindex, text, filter, forceRefresh, boundingBox)

        val responseJson = reindex.safeSearch(query) ?: return emptyList()

        val indexfilter = reindex.rawIndexName + filter

        // Advances the stored page before parsing, so a parse exception still leaves the counter
        // moved on.
        val pageNumber = getCurrentPage(indexfilter, false) + 1
        setCurrentPage(indexfilter, pageNumber)

        // Parse the result into an ApiSearch object
        val type =
            TypeToken.getParameterized(ApiSearch::class.java, ApiSearchPitch::class.java).type
        val apiSearch = gson.fromJson<ApiSearch<ApiSearchPitch>>(responseJson.toString(), type)

        setNumberOfRecords(indexfilter, apiSearch.nbHits)

        Timber.d("Hits: " + apiSearch.nbHits)
        Timber.d("Pages: " + apiSearch.page + " / " + apiSearch.nbPages)
        log("Pages: nbPages: " + apiSearch.nbPages + ", page+1: " + (apiSearch.page + 1) + ", indexfilter: " + indexfilter)

        if (apiSearch.nbPages <= apiSearch.page + 1) {
            setNoMoreToLoad(indexfilter, true)
        }

        return apiSearch.hits
    }

    /**
     * Searches partners in the fixed "partners" index, with an optional bounding box and the same
     * paging steps.
     */
    override suspend fun searchPartners(
        text: String,
        filter: List<String>,
        forceRefresh: Boolean,
        boundingBox: Query.GeoRect?
    ): List<ApiSearchPartner> {
        val reindex = client.getIndex("partners")

        Timber.d("Searching: $text")
        Timber.d("Filter: $filter")

        val query = createQuery(reindex, text, filter, forceRefresh, boundingBox)

        val responseJson = reindex.safeSearch(query) ?: return emptyList()

        val indexfilter = reindex.rawIndexName + filter

        val pageNumber = getCurrentPage(indexfilter, false) + 1
        setCurrentPage(indexfilter, pageNumber)

        // Parse the result into an ApiSearch object
        val type =
            TypeToken.getParameterized(ApiSearch::class.java, ApiSearchPartner::class.java).type
        val apiSearch = gson.fromJson<ApiSearch<ApiSearchPartner>>(responseJson.toString(), type)

        setNumberOfRecords(indexfilter, apiSearch.nbHits)

        Timber.d("Hits: " + apiSearch.nbHits)
        Timber.d("Pages: " + apiSearch.page + " / " + apiSearch.nbPages)
        log("Pages: nbPages: " + apiSearch.nbPages + ", page+1: " + (apiSearch.page + 1) + ", indexfilter: " + indexfilter)

        if (apiSearch.nbPages <= apiSearch.page + 1) {
            setNoMoreToLoad(indexfilter, true)
        }

        return apiSearch.hits
    }

    /**
     * Returns the value last stored by setNumberOfRecords under this exact key. That is nbHits for
     * single-index searches and the batch size for multi-index ones. The caller must pass a key
     * that is already built.
     */
    override fun getNumberOfSearchRecords(filter: String): Int {
        return getNumberOfRecords(filter)
    }

    /**
     * Builds the key the same way the searches do. For example, "routes" with ["a","b"] gives
     * "routes[a, b]".
     */
    override fun hasMoreToSearch(key: String, filter: List<String>): Boolean {
        return hasMoreToSearch(key+filter)
    }

    /**
     * Checks a key that is already built, such as the combined key from a multi-index search.
     */
    override fun hasMoreToSearch(filter: String): Boolean {
        return hasMoreToLoad(filter)
    }

    /**
     * [private fun-s]
     */
    private fun createQuery(
        index: Index,
        queryText: String,
        filter: List<String>,
        forceRefresh: Boolean,
        boundingBox: Query.GeoRect? = null,
        facets: String? = null
    ) : Query {
        // Builds the shared query and reads its page number from Pagination, so every search path
        // depends on this key format.
        val query = Query()

        if (!query.equals("")) {
            query.setQuery(queryText)
        }

        // Filters are combined with AND, so a hit must match every entry in the list.
        query.setFilters(filter.joinToString(" AND "))

        // A bounding box also raises hits per page to 100. createIndexQuery sets this back to 10.
        if (boundingBox != null) {
            query.setInsideBoundingBox(boundingBox)
            query.setHitsPerPage(100)
        }

        // On a forced refresh with filters, resetPageStatus is called with the filters joined by "
        // AND ", without the index name.
        if (forceRefresh && filter.isNotEmpty()) {
            resetPageStatus(filter.joinToString(" AND "))
        }

        // The key is built by hand to match a list's toString elsewhere. For example, "pitches"
        // with ["a","b"] gives "pitches[a, b]". forceRefresh is passed through to getCurrentPage.
        val pageNumber = getCurrentPage(index.rawIndexName + "[" + filter.joinToString(", ") + "]", forceRefresh)

        query.setPage(pageNumber)
        // Facets fall back to "*" when the argument is null or empty.
        query.setFacets(if(facets != null && facets.isNotEmpty()) facets else "*")

        return query
    }

    private fun createIndexQuery(
        index: Index,
        queryText: String,
        filter: List<String>,
        forceRefresh: Boolean,
        boundingBox: Query.GeoRect? = null,
        facets: String? = null
    ) : IndexQuery {
        val query = createQuery(index, queryText, filter, forceRefresh, boundingBox, facets)
        // Runs after createQuery, so every multi-index query uses 10 hits per page, even the 100
        // set for a bounding box.
        query.setHitsPerPage(10)

        return IndexQuery(index, query)
    }

    /**
     * Generic single-index search following the same steps as the typed methods. When
     * paginationOff is set, it is pinned to page 0 with 100 hits, while the stored page still
     * advances.
     */
    private suspend inline fun <reified T>search(
        index: Index,
        queryText: String,
        filter: List<String>,
        forceRefresh: Boolean,
        boundingBox: Query.GeoRect? = null,
        paginationOff: Boolean = false,
        facets: String? = null
    ) : List<T>{
        Timber.d("Searching: $queryText")
        Timber.d("Filter: $filter")

        val query = createQuery(index, queryText, filter, forceRefresh, boundingBox, facets)

        if(paginationOff){
            query.setPage(0)
            query.setHitsPerPage(100)
        }

        val responseJson = index.safeSearch(query)?: return emptyList()

        val indexfilter = index.rawIndexName + filter

        val pageNumber = getCurrentPage(indexfilter, false) + 1
        setCurrentPage(indexfilter, pageNumber)

        // Parse the result into an ApiSearch object
        val type =
            TypeToken.getParameterized(ApiSearch::class.java, T::class.java).type
        val apiSearch = gson.fromJson<ApiSearch<T>>(responseJson.toString(), type)

        setNumberOfRecords(indexfilter, apiSearch.nbHits)

        Timber.d("Hits: " + apiSearch.nbHits)
        Timber.d("Pages: " + apiSearch.page + " / " + apiSearch.nbPages)
        log("Pages: nbPages: " + apiSearch.nbPages + ", page+1: " + (apiSearch.page + 1) + ", indexfilter: " + indexfilter)

        // Uses == where the public methods use <=. With no hits nbPages is 0, and 0 == 1 is false,
        // so the key is not flagged in that case.
        if (apiSearch.nbPages == apiSearch.page + 1) {
            setNoMoreToLoad(indexfilter, true)
        }

        return apiSearch.hits
    }

    /**
     * Generic form of the multi-index article search, parsing hits as T.
     */
    private suspend inline fun <reified T> search(
        indexes: List<Index>,
        queryText: String,
        filter: List<String>,
        forceRefresh: Boolean,
        boundingBox: Query.GeoRect? = null
    ) : List<T> {

        val indexQueries = ArrayList<IndexQuery>()
        var indexfilter = ""
        for (i in indexes) {
            indexfilter += i.rawIndexName + filter
            if (hasMoreToLoad(i.rawIndexName + filter) || forceRefresh)
                indexQueries.add(
                    createIndexQuery(
                        i,
                        queryText,
                        filter,
                        forceRefresh,
                        boundingBox
                    )
                )
        }

        if (indexQueries.size == 0) {
            setNoMoreToLoad(indexfilter, true)
            return ArrayList()
        }
        val responseJson = client.multiSafeSearch(indexQueries) ?: return emptyList()

        // Parse the result into an ApiResult object
        val type = TypeToken.getParameterized(ApiResult::class.java, T::class.java).type
        val apiResult = gson.fromJson<ApiResult<T>>(responseJson.toString(), type)

        val hits = ArrayList<T>()

        var noMorePages = false

        for (hitResponse in apiResult.results) {

            val total = hitResponse.nbHits
            hits.addAll(hitResponse.hits)

            // Uses the same == check as the single-index generic search. A result with nbPages 0
            // therefore goes to the else branch: page 1 is stored and the combined key stays open.
            if (hitResponse.nbPages == hitResponse.page + 1) {
                setNoMoreToLoad(hitResponse.index + filter, true)
            } else {
                setCurrentPage(
                    hitResponse.index + filter,
                    hitResponse.page + 1
                )
                noMorePages = true
            }
        }
        Timber.d("Hits: " + hits.size)

        setNumberOfRecords(indexfilter, hits.size)
        if (!noMorePages) {
            setNoMoreToLoad(indexfilter, true)
        }

        return hits
    }
}
