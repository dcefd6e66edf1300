/*
 * Keeps the route search results for a list screen: each call to searchRoutes replaces the list,
 * loadNextPage appends more results, and the adapter methods read the same data list to bind rows,
 * count them and pass clicks to the details view. All searches run on the main dispatcher under
 * one parent job. The isLoading flag links paging to an extra loading row at the end of the list.
 */
package com.welsalor.freeontour.main.routes.search

import android.content.Context

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiSearchRoute
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RouteResultPresenter(
    private val search: SearchManager,
    private val context: Context,
    private val formatter: Formatter,
    private val preferences: Preferences
) : AbsBasePresenter<RouteResultMvp.View>(), RouteResultMvp.Presenter {
    
    /**
     * Parent job added to the context of every coroutine this presenter launches.
     */
    private val job: CompletableJob = Job()
    /**
     * True while a next page loads; it blocks further page loads and adds the loading row.
     */
    private var isLoading = false
    private var queryString = ""

    /**
     * Read from preferences on the first own-routes search and reused after that, paging included;
     * empty until then.
     */
    private var ownRouteKey = ""
    private var data: MutableList<ApiSearchRoute> = ArrayList()
    private var searchJob: Job? = null

    override fun searchRoutes(query: String?, mine: Boolean) = GlobalScope.launch(Dispatchers.Main + job) {
        query ?: return@launch
        // Cancels the previous search, then stores this coroutine's job so that the next query can
        // cancel this one.
        searchJob?.cancel()
        searchJob = coroutineContext[Job]
        showProgress(true)
        // Starts a fresh list so the new query's results replace the previous ones instead of
        // adding to them.
        data = ArrayList()
        queryString = query

        if (!mine) {
            val destinations = search.searchRoutes(query, searchPrivateRoutes = true)
            data.addAll(destinations)
        } else {
            // Only the own-routes branch passes a user key to the search.
            if (ownRouteKey.isEmpty())
                ownRouteKey = preferences.getString("algoliaKeyPrivateRoutes")
            val destinations =
                search.searchRoutes(query, searchPrivateRoutes = true, userApiKey = ownRouteKey)
            data.addAll(destinations)
        }
        showProgress(false)
        view?.showEmptyView(data.isEmpty())
        view?.notifyDataSetChanged()
    }

    override fun loadNextPage() {
        isLoading = true
        GlobalScope.launch(Dispatchers.Main + job) {
            val destinations =
                search.searchRoutes(queryString, searchPrivateRoutes = false, userApiKey = ownRouteKey)
            if (destinations.isNotEmpty()) {
                data.addAll(destinations)
            }
            // Cleared before the refresh, so the loading row goes away in the same update that
            // shows the new items.
            isLoading = false
            view?.notifyDataSetChanged()
        }
    }

    override fun shouldLoadNextPage() =
        search.hasMoreToSearch("routes", listOf()) && !isLoading

    /****************
     * Adapter Methods
     *****************/

    override fun onBindItem(presenterView: RouteResultMvp.Item, position: Int) {
        // Positions past the data, such as the loading row, bind nothing.
        if (position >= data.size) return

        val route = data[position]
        
        // Only the first row shows the total hit count.
        presenterView.setResultCount(if (position == 0) context.getString(R.string.format_results, search.getNumberOfSearchRecords("routes[]").toString()) else null)
        presenterView.setPhoto(formatter.getRouteUrl(route, true))

        // A missing distance is shown as "...".
        val distance = context.getString(R.string.format_distance, route.distance ?: "...")
        val days = context.getString(R.string.format_days, route.days.toString())
        presenterView.setDetails(distance, days, route.user?.displayname)

        val currentTranslation = route.getCurrentTranslation(preferences.getLanguage())
        val primaryTranslation = route.primaryLanguage?.let { route.getCurrentTranslation(it) }
        // The title falls back from the translation for the app language to the translation for
        // the route's primary language, then to the plain name.
        presenterView.setTitle(currentTranslation?.name ?: primaryTranslation?.name ?: route.name)
    }

    /**
     * For example, 20 routes while a page loads gives 21 rows; with no routes, no loading row is
     * added.
     */
    override fun onGetItemCount() = data.size + if (isLoading && data.size > 0) 1 else 0

    override fun onItemClick(position: Int, itemType: Int) {
        if (position < 0 || position >= data.size) return
        view?.showDetails(data[position].id)
    }

    override fun onGetItemId(position: Int): Long {
        return 0L
    }

    // 1 marks the loading row at the end of the list, 2 a route row
    override fun onGetItemType(position: Int): Int {
        // With 20 routes loading, position 20 is the last of 21 rows and gets type 1; position 0
        // is never the loading row.
        return if (isLoading && position != 0 && position == onGetItemCount() - 1)
            1
        else
            2
    }

}
