/*
 * Loads, pages and edits a list of routes, showing either the user's own routes or a filtered
 * public list, depending on the view's isMine flag. On attach, refreshData starts a full search:
 * it reloads the user's favorites and likes, clears the list, queries the search manager with the
 * current filter index and filter string, marks matching items, then notifies the view. The view's
 * adapter then reads searchData through onGetItemCount, onGetItemType and onBindItem, while
 * onLoadMore appends later pages. Toggles, addRoute, updateRoute and deleteRouteById change
 * searchData in place. Every coroutine here runs on Main as a child of job, which onDetach
 * cancels.
 */
package com.welsalor.freeontour.main.routes.list

import android.os.Bundle

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiSearchRoute
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RoutesListPresenter(
    private val preferences: Preferences,
    private val api: ApiManager,
    private val apiProfile: ApiProfileManager,
    private val formatter: Formatter,
    private val filters: RoutesFilters,
    private val search: SearchManager,
    private val firebaseLogging: FirebaseLogging
) : AbsBaseNetworkPresenter<RoutesListMvp.View>(), RoutesListMvp.Presenter {

    private var forceRefreshLoading: Boolean = false

    /**
     * Copied from the view on attach. It chooses the own-routes search key, whether added or
     * deleted routes refresh the view, whether the edit button shows, and whether author details
     * are hidden.
     */
    private var mine = false
    private var user: ApiUser? = null
    /**
     * Backs the adapter rows. A forced refresh replaces it with a new list, and paging appends to
     * it.
     */
    private var searchData: MutableList<ApiSearchRoute> = mutableListOf()
    /**
     * Ids of routes the user has favorited, rebuilt on each forced refresh. It also feeds the
     * filter string, so it can change both the query and the paging key.
     */
    private var favorites: MutableList<Long> = mutableListOf()
    private var likes: MutableList<Long> = mutableListOf()

    /**
     * Read from preferences on the first search while still empty, then reused for every later
     * own-routes search.
     */
    private var ownRouteKey: String = ""

    override fun onAttach(view: RoutesListMvp.View) {
        super.onAttach(view)

        // Must be set before refreshData, because searchRoutes reads mine to pick the search
        // branch and filter.
        this.mine = view.isMine

        refreshData()
    }

    override fun deleteRouteById(id: Long) {
        // Every entry with a matching id is removed, and an unknown id changes nothing. The view
        // is refreshed only for the own-routes list.
        searchData.removeAll { route -> route.id == id }
        if (mine) {
            notifyDataSetChanged()
        }
    }

    override fun refreshData() {
        // Passing forceRefresh true resets favorites, likes and searchData before the first page
        // is fetched.
        GlobalScope.launch(Main + job) {
            searchRoutes("", true)
        }
    }

    override fun addRoute(id: Long?) = GlobalScope.launch(Main + job) {
        if (id == null) return@launch

        val newRoute = api.getRoute(id)
        if (newRoute != null) {
            // Copies the fetched route field by field into an ApiSearchRoute so it can sit in the
            // same list as search results.
            searchData.add(
                ApiSearchRoute(
                    newRoute.id,
                    newRoute.userId,
                    newRoute.name,
                    newRoute.description,
                    newRoute.distance,
                    newRoute.duration,
                    newRoute.days,
                    newRoute.campingCount,
                    newRoute.privacy,
                    newRoute.photo,
                    newRoute.map,
                    newRoute.favorited,
                    newRoute.liked,
                    newRoute.commentsCount,
                    newRoute.likeCount,
                    newRoute.favoriteCount,
                    newRoute.shareUrl,
                    newRoute.waypointCount,
                    newRoute.user,
                    newRoute.createdAt,
                    newRoute.updatedAt,
                    newRoute.featured
                )
            )

            // Sorting by createdAt, newest first, places the new route among the existing ones
            // instead of at the end.
            if (searchData.size > 1)
                searchData.sortByDescending { route -> route.createdAt }

            if (mine) {
                notifyDataSetChanged()
            }
        }
    }

    override fun onLoadMore() {
        GlobalScope.launch(Main + job) {
            // Without this check a scroll could start a second fetch for the same filter while one
            // is loading or after the last page. Passing false keeps the loaded rows and appends
            // the next page.
            if (shouldLoadNextPage()) {
                searchRoutes("", false)
            }
        }
    }

    /**
     * Builds the same key as getAlgoliaIdentifier, which is the filter index followed by the
     * filter string with -1 for a missing user id. This lets the search manager report paging
     * state for the current filter.
     */
    override fun hasMoreToLoad(): Boolean =
        search.hasMoreToSearch(
            filters.getAlgoliaFilterIndex() + filters.getAlgoliaFilterString(
                this.mine,
                user?.id ?: -1,
                favorites
            )
        ) && !isLoading

    override fun onLikeToggle(position: Int) = GlobalScope.launch(Main + job) {
        // The position must be a route row. A loading-row or stale index would throw here.
        val item = searchData[position]

        item.toggleLike(api)

        // The likes list follows the item's flag after the toggle, so rows fetched by later,
        // non-forced searches are marked to match.
        if (item.liked) {
            likes.add(item.id)
        } else {
            likes.remove(item.id)
        }

        view?.notifyItemChanged(position)
    }

    override fun onFavoriteToggle(position: Int) = GlobalScope.launch(Main + job) {
        val item = searchData[position]

        item.toggleFavorite(api)

        // The favorites list follows the item's flag after the toggle. Because favorites feed the
        // filter string, this can change the key used for paging and the header count.
        if (item.favorited) {
            favorites.add(item.id)
        } else {
            favorites.remove(item.id)
        }

        view?.notifyItemChanged(position)
    }

    override fun onEditClickListener(position: Int) = GlobalScope.launch(Main + job) {
        val item = searchData[position]
        view?.editRoute(item.id)
    }

    override fun updateRoute(id: Long?) = GlobalScope.launch(Main + job) {
        if (id == null) return@launch

        // Copies only counts, flags, waypoints, days, distance, name, description and photo onto
        // each entry with this id. Order, dates, author and the featured flag stay as they were.
        val updatedRoute = api.getRoute(id)
        updatedRoute?.let {
            for ((index, item) in searchData.withIndex()) {
                if (item.id == id) {
                    item.favoriteCount = it.favoriteCount
                    item.favorited = it.favorited

                    item.likeCount = it.likeCount
                    item.liked = it.liked

                    item.waypointCount = it.waypointCount
                    item.days = it.days
                    item.distance = it.distance

                    item.name = it.name
                    item.description = it.description

                    item.photo = it.photo

                    view?.notifyItemChanged(index)
                }
            }
        }
    }

    override fun onBindItem(presenterView: RoutesListMvp.Item, position: Int) {
        // Skips binding while forceRefreshLoading is set.
        if (forceRefreshLoading) return
        // Guards against stale positions, such as a bind arriving after searchData was replaced by
        // an empty list.
        if (position >= searchData.size) return

        val item = searchData[position]

        // Only the first row carries the header, which shows the search manager's record count for
        // the current filter key.
        if (position == 0) {
            presenterView.setHeaderText(search.getNumberOfSearchRecords(getAlgoliaIdentifier()))
        } else {
            presenterView.hideHeader()
        }

        //image
        item.photo?.urls?.large?.let {
            // A large photo or at least one waypoint both lead to a formatter URL, with the
            // uncached variant used for own routes. Only when a route has neither does the
            // placeholder drawable show.
            presenterView.setPhoto(
                if (this.mine) formatter.getRouteUrlWithoutCaching(
                    item,
                    true
                ) else formatter.getRouteUrl(item, true)
            )
        } ?: run {
            if (item.waypointCount > 0) {
                presenterView.setPhoto(
                    if (this.mine) formatter.getRouteUrlWithoutCaching(
                        item,
                        true
                    ) else formatter.getRouteUrl(item, true)
                )
            } else {
                presenterView.setPhoto(R.drawable.ic_logo_placeholder)
            }
        }

        presenterView.setLiked(
            item.likeCount.toString(),
            if (item.liked) R.drawable.ic_heart_red else R.drawable.ic_heart_outline_white
        )

        presenterView.setFavorited(
            if (item.favorited) R.drawable.ic_star_yellow else R.drawable.ic_star_outline_white
        )

        presenterView.setDetails(
            item.distance,
            item.days.toString(),
            item.waypointCount.toString()
        )

        val language = preferences.getLanguage()

        val translation = item.getCurrentTranslation(language)
        val primaryTranslation = item.primaryLanguage?.let { item.getCurrentTranslation(it) }
        // the label is shown when the route was posted
        // in one language and is viewed in another language
        val showTranslatedLabel = if (language != item.primaryLanguage
            && primaryTranslation?.name != null // check if the post has data stored for that language
            && translation?.name != null) // check if the post has translation in that language
            true
        else
            false
        presenterView.showTranslatedLabel(showTranslatedLabel)

        // Title falls back from the viewer's language, to the route's primary language, to
        // item.name. For a viewer in "de" on an "en" route with only English data, the title is
        // the English name and the label stays hidden.
        presenterView.setTitle(translation?.name ?: primaryTranslation?.name ?: item.name)

        presenterView.setDescription(translation?.description ?: primaryTranslation?.description ?: item.description)

        if (this.mine) {
            presenterView.showEditButton()
        }

        // The author row with name, thumbnail and relative updatedAt date appears only in the
        // public list and only when the route has a user.
        item.user?.let {
            if (!this.mine) {
                presenterView.showAuthor(true)
                presenterView.setAuthor(it.displayname, it.photo?.urls?.thumb)
                presenterView.setDate(formatter.getRelativeDate(item.updatedAt))
            } else {
                presenterView.showAuthor(false)
            }
        } ?: run {
            presenterView.showAuthor(false)
        }

        // Hides the divider under the last route row.
        if (position == searchData.count() - 1) {
            presenterView.hideDivider()
        }

        presenterView.showFeaturedLabel(item.featured)
    }

    override fun onGetItemId(position: Int): Long = 0

    /**
     * Adds one loading row only while loading and the list is not empty. For example, 20 routes
     * during a page load give 21 rows, and the row at position 20 has type 1.
     */
    override fun onGetItemCount() =
        searchData.size + if (isLoading && searchData.size > 0) 1 else 0

    // 1 is the loading row at the end of the list, 2 a route entry
    override fun onGetItemType(position: Int): Int =
        if (isLoading && position != 0 && position == onGetItemCount() - 1)
            1
        else 2

    override fun onItemClick(position: Int, itemType: Int) {
        // Negative positions and the trailing loading row do not open anything.
        if (position < 0) return
        if (position >= searchData.size) return

        val item = searchData[position]
        view?.openRoute(item.id)
    }

    private fun searchRoutes(query: String?, forceRefresh: Boolean) =
        GlobalScope.launch(Main + job) {
            if (query == null) return@launch
            // Progress stays on until after the view is notified at the end of this coroutine.
            showProgress(true)

            // Null API responses leave favorites or likes empty, and entries without a related
            // object are skipped.
            if (forceRefresh) {
                favorites = mutableListOf()
                val fav = api.getRouteFavorites()
                fav?.favorites?.let {
                    for (favorite in it) {
                        favorite.relatedObject?.let { obj ->
                            this@RoutesListPresenter.favorites.add(obj.id)
                        }
                    }
                }

                likes = mutableListOf()
                val routeLikes = api.getRouteLikes()
                routeLikes?.likes?.let {
                    for (like in it) {
                        like.relatedObject?.let { obj ->
                            this@RoutesListPresenter.likes.add(obj.id)
                        }
                    }
                }

                // The list is cleared before the new page arrives, so binds in between are caught
                // by onBindItem's size guard.
                searchData = mutableListOf()
            }

            // Fetched on every search because the user's id goes into the filter string.
            user = apiProfile.getUser()

            if (ownRouteKey == "")
                ownRouteKey = preferences.getString("algoliaKeyPrivateRoutes")

            // Own-routes searches pass the stored key as an extra argument. Public searches omit
            // it and log an analytics event instead.
            if (this@RoutesListPresenter.mine) {
                searchData.addAll(
                    search.searchRoutes(
                        "",
                        filters.getAlgoliaFilterString(this@RoutesListPresenter.mine, user?.id, favorites),
                        forceRefresh,
                        filters.getAlgoliaFilterIndex(),
                        ownRouteKey
                    )
                )
            } else {
                searchData.addAll(
                    search.searchRoutes(
                        "",
                        filters.getAlgoliaFilterString(this@RoutesListPresenter.mine, user?.id, favorites),
                        forceRefresh,
                        filters.getAlgoliaFilterIndex()
                    )
                )

                val filterString =
                    filters.getAlgoliaFilterString(this@RoutesListPresenter.mine, user?.id, favorites)
                val indexString = filters.getAlgoliaFilterIndex()

                val params = Bundle()
                // Logged as "index: filter", for example the index name, a colon, a space and the
                // filter string.
                params.putString("filter_value", "$indexString: $filterString")
                firebaseLogging.logEvent("routes", "filter", params)
            }

            // Marks results from the stored ids. favoriteCount is raised only when the item was
            // not already flagged, so a result that already reports the favorite is not counted
            // twice. Likes set only the flag and leave the count unchanged.
            for (item in searchData) {
                if (favorites.indexOf(item.id) > -1 && !item.favorited) {
                    item.favorited = true
                    item.favoriteCount++
                }
                if (likes.indexOf(item.id) > -1) {
                    item.liked = true
                }
            }

            // Notifying before hiding progress means the empty view and rows are updated in the
            // same pass.
            notifyDataSetChanged()
            showProgress(false)
        }

    /**
     * Same check as hasMoreToLoad, and onLoadMore calls it before fetching a page.
     */
    fun shouldLoadNextPage(): Boolean =
        search.hasMoreToSearch(getAlgoliaIdentifier()) && !isLoading

    private fun getAlgoliaIdentifier(): String =
        filters.getAlgoliaFilterIndex() + filters.getAlgoliaFilterString(
            this.mine,
            user?.id ?: -1,
            favorites
        )

    // parent of all coroutines started here, cancelled on detach
    private val job: CompletableJob

    init {
        // Created in the constructor, so it exists before onAttach launches the first coroutine.
        job = Job()
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels all in-flight searches and toggles so they cannot touch a detached view.
        job.cancel()
    }

    private fun notifyDataSetChanged() {
        // The empty-state view follows searchData, including after a delete removes the last
        // route.
        if (searchData.isEmpty())
            view?.showEmptyView(true)
        else
            view?.showEmptyView(false)

        view?.notifyDataSetChanged()
        view?.stopRefreshing()
    }

    override fun isAuthorised(): Boolean {
        // Counts the user as authorised whenever an access token key is stored, without checking
        // its value.
        return preferences.has("keyAccessToken")
    }

    override fun showOnboardingCarousel() {
        view?.showOnboardingCarousel()
    }
}
