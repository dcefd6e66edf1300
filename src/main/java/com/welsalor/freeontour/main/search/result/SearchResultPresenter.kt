/*
 * Backs a search-result list that mixes articles, routes, campings and pitches. Pages come from
 * the hosting activity through onResultRequest. Each page has its liked and favorited flags set
 * from id lists fetched once from the API. The adapter reads the list through onGetItemCount,
 * onGetItemType and onBindItem. searchItems replaces the list and loadNextPage appends to it, so
 * the list index is the adapter position for every row except a trailing progress row. Every
 * coroutine here is launched on the main dispatcher under one shared job, so the lists below are
 * only changed from those main-thread coroutines.
 */
package com.welsalor.freeontour.main.search.result

import android.content.Context
import androidx.fragment.app.Fragment
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.main.search.SearchMvp
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiCategory
import com.welsalor.freeontour.network.model.ApiObjectId
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.network.model.ApiSearchRoute
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.ApiObjectType
import com.welsalor.freeontour.utils.getArticleCategoryTitleColor
import com.welsalor.freeontour.utils.getArticleImageBottomGradient
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchResultPresenter(
    private val preferences: Preferences,
    private val api: ApiManager,
    private val formatter: Formatter,
    private val device: Device,
    private val context: Context,
    private val apiPlacesManager: ApiPlacesManager
) : AbsBasePresenter<SearchResultMvp.View>(),
    SearchResultMvp.Presenter,
    SearchMvp.ResultRequest {

    /**
     * Parent job added to the main dispatcher in every launch, so all coroutines this presenter
     * starts belong to it.
     */
    private val job: CompletableJob = Job()
    /**
     * Holds the rows shown by the adapter. searchItems assigns a new list, and loadNextPage and
     * updateItem change it in place.
     */
    private var data: MutableList<Any> = mutableListOf()
    /**
     * Topic categories are appended first and tip categories after them. getUserGroupTitle takes
     * the first slug match, so a topic wins over a tip with the same slug.
     */
    private var categories: MutableList<ApiCategory> = mutableListOf()
    /**
     * Local cache of the user's liked ids. While it is empty, each getLikesAndFavorites call asks
     * the API for it again. The like and favorite toggles add to it and remove from it directly.
     */
    private var likedIds: MutableList<ApiObjectId> = mutableListOf()
    private var favoritedIds: MutableList<ApiObjectId> = mutableListOf()
    /**
     * Stays "en" until the coroutine in onAttach reads the saved language, so rows bound before
     * that use English translations.
     */
    private var language: String = "en"

    /**
     * While true, onGetItemCount adds one progress row and shouldLoadNextPage refuses another
     * page.
     */
    private var isLoading = false
    /**
     * Last query passed to searchItems, reused by loadNextPage so following pages belong to the
     * same search.
     */
    private var queryString = ""

    /**
     * Reads the language, then fetches topic groups and tip groups one after the other. A null
     * response, or null categories, just skips that group. Until this finishes, article labels
     * fall back to the raw slug.
     */
    override fun onAttach(view: SearchResultMvp.View) {
        super.onAttach(view)
        GlobalScope.launch(Dispatchers.Main + job) {
            language = preferences.getLanguage()

            val topics = api.getUserGroups()
            if (topics?.categories != null) {
                categories.addAll(topics.categories)
            }
            val tips = api.getTipsUserGroups()
            if (tips?.categories != null) {
                categories.addAll(tips.categories)
            }
        }
    }

    /**
     * A null query does nothing at all. An empty query brings back the recommended searches when
     * the view has a search box, and then still loads results.
     */
    override fun searchItems(query: String?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (query == null) return@launch

        val v = view ?: return@launch
        if (v.hasSearch() && query.isNotEmpty()) {
            v.hideRecommendedSearches()
        } else if (v.hasSearch() && query.isEmpty()) {
            v.showRecommendedSearches()
        }

        queryString = query

        showProgress(true)
        data = mutableListOf()
        // forceRefresh true asks the host for the first page of the current tab's results. With no
        // view the slug is empty.
        data.addAll(onResultRequest(view?.slug ?: "", queryString, true))
        showProgress(false)

        // The empty view is shown only when the first page returned nothing.
        view?.showEmptyView(data.isEmpty())
        view?.notifyDataSetChanged()
    }

    override fun loadNextPage() {
        // Set before the launch so the progress row counts as a row and no second page is asked
        // for meanwhile. The row only appears once the next notify runs.
        isLoading = true
        GlobalScope.launch(Dispatchers.Main + job) {

            // forceRefresh false asks the host for the following page of the same query and tab.
            // An empty result leaves the list as it was.
            var items = onResultRequest(view?.slug ?: "", queryString, false)
            if (items.isNotEmpty()) {
                data.addAll(items)
            }

            // Cleared before the notify, so the progress row and the new rows change in the same
            // refresh.
            isLoading = false

            view?.notifyDataSetChanged()
        }
    }

    override fun shouldLoadNextPage(): Boolean {
        // Both conditions must hold: the host reports more results for this tab, and no page is
        // currently in flight.
        return hasMoreToSearch(view?.slug ?: "") && !isLoading
    }

    /**
     * Only article rows are refreshed. The article is matched by id and the fetched object
     * replaces the old one in the list.
     */
    override fun updateItem(itemId: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (itemId == null) return@launch
        // If the article cannot be fetched, or isn't in the list, nothing is refreshed.
        val article = api.getArticle(itemId) ?: return@launch
        val index = data.indexOfFirst { it is ApiArticle && it.id == article.id }
        if (index < 0) return@launch
        data[index] = article
        // Runs over the whole list, so the cached liked and favorited flags are set again on the
        // fresh article object.
        getLikesAndFavorites(data)
        view?.notifyItemChanged(index)
    }

    /**
     * For each of the four types, a fresh copy is fetched first. If that fetch returns null,
     * nothing is toggled. The toggle itself runs on the list item, and the item's liked flag after
     * the toggle decides whether its id joins or leaves likedIds. The id of the fetched copy is
     * broadcast so that other screens can update.
     */
    override fun onLikeToggle(position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        when (val item = data[position]) {
            is ApiArticle -> {
                val article = api.getArticle(item.id) ?: return@launch
                item.toggleLike(api)
                if (!item.liked) {
                    // Removal matches by id alone and removes only the first matching entry.
                    val remove = likedIds.firstOrNull { it.id == item.id }
                    if (remove != null) {
                        likedIds.remove(remove)
                    }
                } else {
                    likedIds.add(ApiObjectId(item.id, ApiObjectType.ARTICLE))
                }
                view?.broadcastItemChanged(article.id)
            }
            is ApiSearchRoute -> {
                val route = api.getRoute(item.id) ?: return@launch
                item.toggleLike(api)
                if (!item.liked) {
                    val remove = likedIds.firstOrNull { it.id == item.id }
                    if (remove != null) {
                        likedIds.remove(remove)
                    }
                } else {
                    likedIds.add(ApiObjectId(item.id, ApiObjectType.ROUTE))
                }
                view?.broadcastItemChanged(route.id)
            }
            is ApiSearchCamping -> {
                val camping = apiPlacesManager.getCamping(item.id) ?: return@launch
                item.toggleLike(api)
                if (!item.liked) {
                    val remove = likedIds.firstOrNull { it.id == item.id }
                    if (remove != null) {
                        likedIds.remove(remove)
                    }
                } else {
                    likedIds.add(ApiObjectId(item.id, ApiObjectType.CAMPING))
                }
                view?.broadcastItemChanged(camping.id)
            }
            is ApiSearchPitch -> {
                val pitch = apiPlacesManager.getPitch(item.id) ?: return@launch
                item.toggleLike(api)
                if (!item.liked) {
                    val remove = likedIds.firstOrNull { it.id == item.id }
                    if (remove != null) {
                        likedIds.remove(remove)
                    }
                } else {
                    likedIds.add(ApiObjectId(item.id, ApiObjectType.PITCH))
                }
                view?.broadcastItemChanged(pitch.id)
            }
            else -> {
                // Any other row type returns here, so the notify below is skipped.
                return@launch
            }
        }

        // Only this row is redrawn. It binds from the list item, whose flags toggleLike has just
        // set.
        view?.notifyItemChanged(position)
    }

    /**
     * No fresh copy is fetched here. Favoriting also adds a like id if none exists for that id,
     * and unfavoriting removes both the favorite id and the like id. This method changes only the
     * two id lists and does not set the item's liked flag.
     */
    override fun onFavoriteToggle(position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        when (val item = data[position]) {
            is ApiArticle -> {
                item.toggleFavorite(api)
                if (item.favorited) {
                    favoritedIds.add(ApiObjectId(item.id, ApiObjectType.ARTICLE))

                    if (!likedIds.any { it.id == item.id }) {
                        likedIds.add(ApiObjectId(item.id, ApiObjectType.ARTICLE))
                    }
                } else {
                    val remFav = favoritedIds.firstOrNull { it.id == item.id }
                    if (remFav != null) {
                        favoritedIds.remove(remFav)
                    }

                    val remLike = likedIds.firstOrNull { it.id == item.id }
                    if (remLike != null) {
                        likedIds.remove(remLike)
                    }
                }
            }
            is ApiSearchRoute -> {
                item.toggleFavorite(api)
                if (item.favorited) {
                    favoritedIds.add(ApiObjectId(item.id, ApiObjectType.ROUTE))

                    if (!likedIds.any { it.id == item.id }) {
                        likedIds.add(ApiObjectId(item.id, ApiObjectType.ROUTE))
                    }
                } else {
                    val remFav = favoritedIds.firstOrNull { it.id == item.id }
                    if (remFav != null) {
                        favoritedIds.remove(remFav)
                    }
                    val remLike = likedIds.firstOrNull { it.id == item.id }
                    if (remLike != null) {
                        likedIds.remove(remLike)
                    }
                }
            }
            is ApiSearchCamping -> {
                item.toggleFavorite(api)
                if (item.favorited) {
                    favoritedIds.add(ApiObjectId(item.id, ApiObjectType.CAMPING))

                    if (!likedIds.any { it.id == item.id }) {
                        likedIds.add(ApiObjectId(item.id, ApiObjectType.CAMPING))
                    }
                } else {
                    val remFav = favoritedIds.firstOrNull { it.id == item.id }
                    if (remFav != null) {
                        favoritedIds.remove(remFav)
                    }
                    val remLike = likedIds.firstOrNull { it.id == item.id }
                    if (remLike != null) {
                        likedIds.remove(remLike)
                    }
                }
            }
            is ApiSearchPitch -> {
                item.toggleFavorite(api)
                if (item.favorited) {
                    favoritedIds.add(ApiObjectId(item.id, ApiObjectType.PITCH))

                    if (!likedIds.any { it.id == item.id }) {
                        likedIds.add(ApiObjectId(item.id, ApiObjectType.PITCH))
                    }
                } else {
                    val remFav = favoritedIds.firstOrNull { it.id == item.id }
                    if (remFav != null) {
                        favoritedIds.remove(remFav)
                    }
                    val remLike = likedIds.firstOrNull { it.id == item.id }
                    if (remLike != null) {
                        likedIds.remove(remLike)
                    }
                }
            }
            else -> {
                return@launch
            }
        }

        // Reached only for the four known types, because any other type returns earlier.
        view?.notifyItemChanged(position)
    }

    /**
     * A position at or beyond data.size is the progress row, so it returns without binding. Each
     * branch casts presenterView to the item interface for its type, so the view type given by
     * onGetItemType must agree with the item. Pitches bind through the same CampingItem interface
     * as campings.
     */
    override fun onBindItem(presenterView: SearchResultMvp.BaseItem, position: Int) {
        if (position >= data.size) return
        val item = data[position]

        val yellowStar = R.drawable.ic_star_yellow
        val redHeart = R.drawable.ic_heart_red

        when (item) {
            is ApiArticle -> {
                val article = item
                val viewItem = presenterView as SearchResultMvp.ArticleItem

                viewItem.setPhoto(article.photo?.urls?.medium)
                presenterView!!.setLiked(article.likeCount.toString(),
                        if (!article.liked) R.drawable.ic_heart_outline_white
                        else redHeart)
                presenterView.setFavorited(
                        if (!article.favorited) R.drawable.ic_star_outline_white
                        else yellowStar)

                // The resolved category title drives the label text, its colour and the image
                // gradient, so all three stay consistent.
                val category = getUserGroupTitle(article.userGroup)
                viewItem.setCategory(category)
                viewItem.setCategoryTextColor(getArticleCategoryTitleColor(category))
                viewItem.setTimestamp(formatter.getAgo(article.createdAt))
                viewItem.setBottomGradient(getArticleImageBottomGradient(category))
                // When there is no translation for the current language, or it lacks a field, the
                // article's own title and subtitle are used.
                val translation = article.getCurrentTranslation(language)
                viewItem.setTitle(translation?.title ?: article.title)
                viewItem.setSubtitle(translation?.subtitle ?: article.subtitle)
            }
            is ApiSearchCamping -> {
                val camping = item
                val viewItem = presenterView as SearchResultMvp.CampingItem
                viewItem.setTitle(camping.name)
                viewItem.setDescription(camping.description)
                viewItem.setLocation(camping.address)
                // Campings show the first photo of their list and pitches show their single photo.
                // In both cases the logo placeholder is used when there is none.
                val photo = camping.photos?.firstOrNull()
                if (photo == null) {
                    viewItem.setPhoto(R.drawable.ic_logo_placeholder)
                } else {
                    viewItem.setPhoto(photo)
                }

                presenterView!!.setLiked(camping.likeCount.toString(),
                        if (!camping.liked) R.drawable.ic_heart_outline_white
                        else redHeart)
                presenterView.setFavorited(
                        if (!camping.favorited) R.drawable.ic_star_outline_white
                        else yellowStar)

                viewItem.setStars(camping.ratingAvgOverall)
            }
            is ApiSearchPitch -> {
                val pitch = item
                val viewItem = presenterView as SearchResultMvp.CampingItem
                viewItem.setTitle(pitch.name)
                viewItem.setDescription(pitch.description)
                viewItem.setLocation(pitch.address)
                val photo = pitch.photo
                if (photo == null) {
                    viewItem.setPhoto(R.drawable.ic_logo_placeholder)
                } else {
                    viewItem.setPhoto(photo)
                }

                presenterView!!.setLiked(pitch.likeCount.toString(),
                        if (!pitch.liked) R.drawable.ic_heart_outline_white
                        else redHeart)
                presenterView.setFavorited(
                        if (!pitch.favorited) R.drawable.ic_star_outline_white
                        else yellowStar)

                viewItem.setStars(pitch.ratingGeneral)
            }
            is ApiSearchRoute -> {
                val route = item
                val viewItem = presenterView as SearchResultMvp.RouteItem

                if (route.waypointCount == 0L) {
                    // Set the placeholder because there are no waypoints.
                    viewItem.setPhoto(R.drawable.ic_logo_placeholder)
                } else {
                    viewItem.setPhoto(formatter.getRouteUrl(route, true))
                }

                // All three are hidden for route rows in search. The author line is shown again
                // below only when the route has a user.
                viewItem.hideHeader()
                viewItem.hideAuthor()
                viewItem.hideDivider()

                presenterView!!.setLiked(route.likeCount.toString(),
                        if (!route.liked) R.drawable.ic_heart_outline_white
                        else redHeart)
                presenterView.setFavorited(
                        if (!route.favorited) R.drawable.ic_star_outline_white
                        else yellowStar)

                // A null distance is formatted as "..." in place of a number. Days and waypoint
                // count are turned into text before formatting.
                viewItem.setDetails(
                        context.getString(R.string.format_distance, route.distance ?: "..."),
                        context.getString(R.string.format_days, route.days.toString()),
                        context.getString(R.string.format_waypoints, route.waypointCount.toString())
                )
                viewItem.setTitle(route.name)
                viewItem.setDescription(route.description)
                viewItem.showFeaturedLabel(route.featured)


                val author = route.user
                if (author != null) {
                    viewItem.showAuthor(true)
                    viewItem.setAuthor(author.displayname, author.photo?.urls?.thumb)
                    viewItem.setDate(formatter.getRelativeDate(route.createdAt))
                } else {
                    viewItem.showAuthor(false)
                }
            }
        }
    }


    /**
     * Example: with 20 rows and a page loading, the count is 21. With 0 rows no progress row is
     * added, so an empty list stays at 0.
     */
    override fun onGetItemCount(): Int {
        var size = data.size
        if (isLoading && size > 0) size++

        return size
    }

    override fun onGetItemId(position: Int): Long {
        return 0
    }

    /**
     * Example: with 20 rows while loading, the count is 21, so position 20 returns 1. Every other
     * position maps by item class: 4 for an article, 5 for a camping, 6 for a pitch and 7 for a
     * route. Any other object falls back to 4.
     */
    override fun onGetItemType(position: Int): Int {
        // Trailing progress row while the next page loads
        if (isLoading && position != 0 && position == onGetItemCount() - 1) {
            return 1
        }

        return when (data[position]) {
            is ApiArticle -> 4
            is ApiSearchCamping -> 5
            is ApiSearchPitch -> 6
            is ApiSearchRoute -> 7
            else -> 4
        }
    }

    /**
     * The bounds check also covers a click on the progress row. Articles open with the gradient of
     * their category, while routes, campings and pitches pass their id and the clicked item type
     * through unchanged.
     */
    override fun onItemClick(position: Int, itemType: Int) {
        if (position < 0 || position >= data.size) return

        when (val item = data[position]) {
            is ApiArticle -> {
                val category = getUserGroupTitle(item.userGroup)
                view?.showArticleDetails(item.id, getArticleImageBottomGradient(category))
            }
            is ApiSearchRoute -> view?.showDetails(item.id, itemType)
            is ApiSearchCamping -> view?.showDetails(item.id, itemType)
            is ApiSearchPitch -> view?.showDetails(item.id, itemType)
        }
    }

    /**
     * Example: slug "news" with no matching category returns "news". A match returns the
     * category's title in the current language. A null slug with no match returns an empty string.
     */
    private fun getUserGroupTitle(slug: String?): String {
        val matchingGroup = categories.firstOrNull { it.slug == slug }
        return matchingGroup?.getCurrentTranslation(language)?.title ?: slug ?: ""
    }

    override fun isTablet() = device.isTablet()

    /**
     * Delegates to the host activity, then marks the returned items with the cached flags before
     * handing them back, so rows bind with the right icons from the start.
     */
    override suspend fun onResultRequest(tabSlug: String?, query: String?, forceRefresh: Boolean): List<Any> {
        // Needs the view to be a Fragment attached to an activity that implements
        // SearchMvp.ResultRequest. A view detached before a queued load runs gives no items.
        val items: List<Any> = (view as? Fragment)?.activity.run {
            (this as? SearchMvp.ResultRequest)?.onResultRequest(tabSlug, query, forceRefresh)
        } ?: emptyList()
        getLikesAndFavorites(items)
        return items
    }

    /**
     * Sets [ApiArticle.liked] and [ApiArticle.favorited] (and the same flags on routes, campings
     * and pitches) for each item whose id is in the user's liked or favorited ids.
     */
    private suspend fun getLikesAndFavorites(items: List<Any>) {
        // Each list is fetched only while it is empty. A null response leaves it empty, so the
        // fetch is tried again on the next call.
        if (likedIds.isEmpty()) loadLikedIds()
        if (favoritedIds.isEmpty()) loadFavoritedIds()

        // For each liked id, only the first item with that id is marked, and the type is not
        // compared. Flags are only ever set to true here and never cleared. Example: liked ids 5
        // and 9 with items 5 and 7 mark item 5 only.
        likedIds.forEach { likedId ->
            when (val item = items.firstOrNull {
                when (it) {
                    is ApiArticle -> it.id == likedId.id
                    is ApiSearchRoute -> it.id == likedId.id
                    is ApiSearchCamping -> it.id == likedId.id
                    is ApiSearchPitch -> it.id == likedId.id
                    else -> false
                }
            }) {
                is ApiArticle -> {
                    item.liked = true
                    item.likeCount
                }
                is ApiSearchRoute -> {
                    item.liked = true
                    item.likeCount
                }
                is ApiSearchCamping -> {
                    item.liked = true
                    item.likeCount
                }
                is ApiSearchPitch -> {
                    item.liked = true
                    item.likeCount
                }
            }
        }

        // Same pass as above for favorites: the first item whose id matches each favorited id gets
        // favorited set to true.
        favoritedIds.forEach { favoriteId ->
            when (val item = items.firstOrNull {
                when (it) {
                    is ApiArticle -> it.id == favoriteId.id
                    is ApiSearchRoute -> it.id == favoriteId.id
                    is ApiSearchCamping -> it.id == favoriteId.id
                    is ApiSearchPitch -> it.id == favoriteId.id
                    else -> false
                }
            }) {
                is ApiArticle -> {
                    item.favorited = true
                    item.favoriteCount
                }
                is ApiSearchRoute -> {
                    item.favorited = true
                    item.favoriteCount
                }
                is ApiSearchCamping -> {
                    item.favorited = true
                    item.favoriteCount
                }
                is ApiSearchPitch -> {
                    item.favorited = true
                    item.favoriteCount
                }
            }
        }
    }

    private suspend fun loadLikedIds() {
        // The cache is replaced only when both the response and its likes list are non-null. It
        // becomes a mutable copy so the toggles can edit it.
        api.getLikedIds()?.likes?.toMutableList()?.let { likedIds = it }
    }

    private suspend fun loadFavoritedIds() {
        // Same rule as loadLikedIds: the cache is replaced only when the response and its
        // favorites list are non-null.
        api.getFavoritedIds()?.favorites?.toMutableList()?.let { favoritedIds = it }
    }

    override fun hasMoreToSearch(tabSlug: String): Boolean {
        // Unlike onResultRequest, this uses hard casts, so it needs a view that is a Fragment
        // attached to an activity implementing SearchMvp.ResultRequest.
        return (view as Fragment).activity.run { (this as SearchMvp.ResultRequest).hasMoreToSearch(tabSlug) }
    }

    /**
     * Checks only that an access token key is stored in preferences, not what its value is.
     */
    override fun isAuthorised() = preferences.has("keyAccessToken")

    override fun showOnboardingCarousel() {
        // Forwards to the view and does nothing when no view is attached.
        view?.showOnboardingCarousel()
    }
}
