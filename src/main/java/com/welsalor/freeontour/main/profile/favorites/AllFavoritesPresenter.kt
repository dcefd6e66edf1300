/*
 * Keeps the favorites list for one tab and serves it to both the screen and the adapter. loadData
 * picks the API call by matching the type against localized strings, fills data, and appends a
 * MaxItemsObject marker when the server total is above the cap. The update methods fetch one
 * object again and replace its row. The toggle methods call toggleLike or toggleFavorite, then
 * broadcast the id so listeners can refresh. All coroutines run on the main dispatcher as children
 * of one job. Categories loaded on attach turn article user-group slugs into titles.
 */
package com.welsalor.freeontour.main.profile.favorites

import android.content.Context

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiCategory
import com.welsalor.freeontour.network.model.ApiObject
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.Likeable
import com.welsalor.freeontour.network.model.MaxItemsObject
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.getArticleCategoryTitleColor
import com.welsalor.freeontour.utils.getArticleImageBottomGradient

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * In the "all" branch the list is cut to this many items. For example, 73 favorites give 50 rows
 * plus the marker, 51 rows in total. The other branches keep every returned object and add the
 * marker when the pagination total is above 50.
 */
private const val MAX_ITEMS = 50

class AllFavoritesPresenter(private val api: ApiManager,
                            private val apiPlaces: ApiPlacesManager,
                            private val formatter: Formatter,
                            private val context: Context,
                            private val preferences: Preferences) : AbsBasePresenter<AllFavoritesMvp.View>(), AllFavoritesMvp.Presenter {

    /**
     * This job is added to every launch here, so every coroutine this presenter starts is its
     * child.
     */
    private val job: CompletableJob = Job()
    /**
     * The type last passed to loadData. It is only read by the log lines.
     */
    private var type: String? = null
    private var loadJob: Job? = null
    /**
     * Rows in adapter order: ApiArticle, ApiCamping, ApiPitch, ApiRoute and MaxItemsObject.
     * Adapter positions index straight into this list.
     */
    private var data: MutableList<ApiObject> = mutableListOf()
    /**
     * Filled by loadCategories and read only by getUserGroupTitle.
     */
    private var categories: MutableList<ApiCategory> = mutableListOf()

    override fun onAttach(view: AllFavoritesMvp.View) {
        super.onAttach(view)

        GlobalScope.launch(Dispatchers.Main + job) {
            loadCategories()
        }
    }

    /**
     * The two calls run one after the other. A null response or a null categories list skips that
     * call's part.
     */
    private suspend fun loadCategories() {
        api.getUserGroups()?.categories?.also { categories.addAll(it) }
        api.getTipsUserGroups()?.categories?.also { categories.addAll(it) }
    }

    /**
     * The list is cleared and shown empty before fetching. If the response is null, return@launch
     * ends the coroutine with the list empty, and showEmptyView and the final notify are never
     * called. The also block after launch cancels the previous load and stores this one, so a tab
     * switch stops the older load at its next suspension point.
     */
    override fun loadData(type: String?) = GlobalScope.launch(Dispatchers.Main + job) {
        this@AllFavoritesPresenter.type = type
        val context = this@AllFavoritesPresenter.context
        data.clear()
        getView()?.notifyDataSetChanged()

        // Branches match on localized strings. A type that matches none leaves data empty, which
        // shows the empty view.
        when {
            type == context.getString(R.string.tab_all) -> {
                val all = api.getFavorites() ?: return@launch

                data.addAll(all.favorites.take(MAX_ITEMS))
                if (all.totalItemCount > MAX_ITEMS) {
                    data.add(MaxItemsObject())
                }
            }
            type == context.getString(R.string.nav_articles) -> {
                val articles = api.getArticleFavorites() ?: return@launch

                // Favorites whose relatedObject is null are skipped, so there can be fewer rows
                // than favorites.
                for (articleFav in articles.favorites) {
                    articleFav.relatedObject?.let {
                        data.add(it)
                    }
                }
                if (articles.meta.pagination.total > MAX_ITEMS) {
                    data.add(MaxItemsObject())
                }
            }
            type == context.getString(R.string.hint_filter_campings) -> {
                val campings = api.getCampingFavorites() ?: return@launch

                for (objectFav in campings.favorites) {
                    objectFav.relatedObject?.let {
                        data.add(it)
                    }
                }
                if (campings.meta.pagination.total > MAX_ITEMS) {
                    data.add(MaxItemsObject())
                }
            }
            type == context.getString(R.string.hint_filter_pitches) -> {
                val pitches = api.getPitchFavorites() ?: return@launch

                for (objectFav in pitches.favorites) {
                    objectFav.relatedObject?.let {
                        data.add(it)
                    }
                }
                if (pitches.meta.pagination.total > MAX_ITEMS) {
                    data.add(MaxItemsObject())
                }
            }
            type == context.getString(R.string.nav_routes) -> {
                val routes = api.getRouteFavorites() ?: return@launch

                for (objectFav in routes.favorites) {
                    objectFav.relatedObject?.let {
                        data.add(it)
                    }
                }
                if (routes.meta.pagination.total > MAX_ITEMS) {
                    data.add(MaxItemsObject())
                }
            }
        }

        // The marker counts as a row, but it is only ever added next to real items in the per-type
        // branches.
        if (data.isEmpty()) {
            getView()?.showEmptyView(true)
        } else {
            getView()?.showEmptyView(false)
        }

        getView()?.notifyDataSetChanged()
    }.also { loadJob?.cancel(); loadJob = it }

    /**
     * A null id or a null fetch result leaves the list unchanged.
     */
    override fun updateArticle(id: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (id == null) {
            return@launch
        }
        val item = api.getArticle(id)
        item?.let {
            // The row is found by article id and replaced with the fetched article. When nothing
            // matches, no row is changed.
            val index = data.indexOfFirst { o -> o is ApiArticle && o.id == it.id }
            if (index >= 0) {
                data[index] = it
                getView()?.notifyItemChanged(index)
            }
        }
    }

    override fun updateCamping(id: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (id == null) {
            return@launch
        }
        val item = apiPlaces.getCamping(id)
        item?.let {
            // Matching on both class and id keeps a pitch that shares a camping's id from being
            // replaced.
            val index = data.indexOfFirst { o -> o is ApiCamping && o.id == it.id }
            if (index >= 0) {
                data[index] = it
                getView()?.notifyItemChanged(index)
            }
        }
    }

    override fun updatePitch(id: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (id == null) {
            return@launch
        }
        val item = apiPlaces.getPitch(id)
        item?.let {
            val index = data.indexOfFirst { o -> o is ApiPitch && o.id == it.id }
            if (index >= 0) {
                data[index] = it
                getView()?.notifyItemChanged(index)
            }
        }
    }

    override fun updateRoute(id: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (id == null) {
            return@launch
        }
        val item = api.getRoute(id)
        item?.let {
            val index = data.indexOfFirst { o -> o is ApiRoute && o.id == it.id }
            if (index >= 0) {
                data[index] = it
                getView()?.notifyItemChanged(index)
            }
        }
    }

    /**
     * position must be a valid index into data. A MaxItemsObject row matches no branch, but its
     * row is still notified.
     */
    override fun onLikeToggle(position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        log("Like click: $type: $position")

        val item = data[position]

        if (item is ApiArticle) {
            (item as Likeable).toggleLike(api)

            getView()?.broadcastArticleChanged(item.id)
        } else if (item is ApiCamping) {
            (item as Likeable).toggleLike(api)

            getView()?.broadcastCampingChanged(item.id)
        } else if (item is ApiPitch) {
            (item as Likeable).toggleLike(api)

            getView()?.broadcastPitchChanged(item.id)
        } else if (item is ApiRoute) {
            (item as Likeable).toggleLike(api)

            getView()?.broadcastRouteChanged(item.id)
        }

        getView()?.notifyItemChanged(position)
    }

    /**
     * The row is removed after the toggle and broadcast. Because removal shifts every later
     * position, the whole list is refreshed instead of one row.
     */
    override fun onFavoriteToggle(position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        log("Favorite click: $type: $position")

        val item = data[position]
        if (item is ApiArticle) {
            (item as Likeable).toggleFavorite(api)

            getView()?.broadcastArticleChanged(item.id)
            data.remove(item)
        } else if (item is ApiCamping) {
            (item as Likeable).toggleFavorite(api)

            getView()?.broadcastCampingChanged(item.id)
            data.remove(item)
        } else if (item is ApiPitch) {
            (item as Likeable).toggleFavorite(api)

            getView()?.broadcastPitchChanged(item.id)
            data.remove(item)
        } else if (item is ApiRoute) {
            (item as Likeable).toggleFavorite(api)

            getView()?.broadcastRouteChanged(item.id)
            data.remove(item)
        }

        getView()?.notifyDataSetChanged()
    }

    /**
     * The row is cast by the item's class, so the row view must implement the interface matching
     * onGetItemType for that position. A filled heart or star is shown when the item is liked or
     * favorited, and a white outline otherwise.
     */
    override fun onBindItem(presenterView: AllFavoritesMvp.BaseItem, position: Int) {
        val item = data[position]
        val favoriteIcon = R.drawable.ic_star_yellow
        val likeIcon = R.drawable.ic_heart_red

        when (item) {
            is ApiArticle -> {
                val presenterView = presenterView as AllFavoritesMvp.ArticleItem

                presenterView.setPhoto(item.photo?.urls?.medium)
                val likeIconInUse = if (!item.liked) R.drawable.ic_heart_outline_white else likeIcon
                presenterView.setLiked(item.likeCount.toString(), likeIconInUse)
                presenterView.setFavorited(if (!item.favorited) R.drawable.ic_star_outline_white else favoriteIcon)

                // One category title drives the label text, its colour and the image gradient.
                val category = getUserGroupTitle(item.userGroup)
                presenterView.setCategory(category)
                presenterView.setCategoryTextColor(getArticleCategoryTitleColor(category))
                presenterView.setBottomGradient(getArticleImageBottomGradient(category))
                // The translation for the preferred language is used when present. Otherwise the
                // untranslated title or subtitle is shown.
                presenterView.setTitle(item.getCurrentTranslation(preferences.getLanguage())?.title ?: item.title)
                presenterView.setSubtitle(item.getCurrentTranslation(preferences.getLanguage())?.subtitle ?: item.subtitle)
                presenterView.setTimestamp(formatter.getRelativeDate(item.publishedAt))
            }
            is ApiCamping -> {
                val presenterView = presenterView as AllFavoritesMvp.CampingItem

                presenterView.setTitle(item.name)
                presenterView.setDescription(item.description)
                presenterView.setLocation(item.address)
                // The first photo is shown, or the placeholder when the list is null or empty.
                item.photos?.firstOrNull().also {
                    if (it == null) presenterView.setPhoto(R.drawable.ic_logo_placeholder)
                    else presenterView.setPhoto(it)
                }
                val likeIconInUse = if (!item.liked) R.drawable.ic_heart_outline_white else likeIcon
                presenterView.setLiked(item.likeCount.toString(), likeIconInUse)
                presenterView.setFavorited(if (!item.favorited) R.drawable.ic_star_outline_white else favoriteIcon)
                presenterView.setStars(item.ratingAvgOverall)
            }
            is ApiPitch -> {
                val presenterView = presenterView as AllFavoritesMvp.CampingItem

                presenterView.setTitle(item.name)
                presenterView.setDescription(item.description)
                presenterView.setLocation(item.address)
                item.photo.also {
                    if (it == null) presenterView.setPhoto(R.drawable.ic_logo_placeholder)
                    else presenterView.setPhoto(it)
                }
                val likeIconInUse = if (!item.liked) R.drawable.ic_heart_outline_white else likeIcon
                presenterView.setLiked(item.likeCount.toString(), likeIconInUse)
                presenterView.setFavorited(if (!item.favorited) R.drawable.ic_star_outline_white else favoriteIcon)
                presenterView.setStars(item.ratingGeneral)
            }
            is ApiRoute -> {
                val presenterView = presenterView as AllFavoritesMvp.RouteItem

                // A route with zero waypoints gets the placeholder. Otherwise the formatter builds
                // the route image URL.
                if (item.waypointCount == 0L) presenterView.setPhoto(R.drawable.ic_logo_placeholder)
                else presenterView.setPhoto(formatter.getRouteUrl(item, true))

                presenterView.hideHeader()
                presenterView.hideAuthor()
                presenterView.hideDivider()

                val likeIconInUse = if (!item.liked) R.drawable.ic_heart_outline_white else likeIcon
                presenterView.setLiked(item.likeCount.toString(), likeIconInUse)
                presenterView.setFavorited(if (!item.favorited) R.drawable.ic_star_outline_white else favoriteIcon)

                // A null distance is shown as "..." inside the format string.
                val distance = context.getString(R.string.format_distance, item.distance ?: "...")
                val days = context.getString(R.string.format_days, item.days.toString())
                val waypoints = context.getString(R.string.format_waypoints, item.waypointCount.toString())

                presenterView.setDetails(distance, days, waypoints)
                presenterView.setTitle(item.name)
                presenterView.setDescription(item.description)
                presenterView.showFeaturedLabel(item.featured)

                // The author block and date appear only when the route has a user. Otherwise the
                // author is hidden.
                item.user?.also {
                    presenterView.showAuthor(true)

                    presenterView.setAuthor(it.displayname, it.photo?.urls?.thumb)
                    presenterView.setDate(formatter.getRelativeDate(item.createdAt))
                } ?: presenterView.showAuthor(false)
            }
            else -> {
                // MaxItemsObject and any other type bind nothing here.
                Unit //Ignore
            }
        }
    }

    override fun onGetItemCount() = data.size

    /**
     * Every row reports id 0L.
     */
    override fun onGetItemId(position: Int) = 0L

    /**
     * Codes: 2 camping, 3 pitch, 4 route, 5 marker, and 1 for articles and anything else. These
     * must agree with the casts in onBindItem.
     */
    override fun onGetItemType(position: Int): Int {
        val item = data[position]
        return when (item) {
            is ApiCamping -> 2
            is ApiPitch   -> 3
            is ApiRoute   -> 4
            is MaxItemsObject -> 5
            else -> 1
        }
    }

    /**
     * Positions outside data are ignored. The target is chosen by the item's class, not by
     * itemType, and marker rows do nothing.
     */
    override fun onItemClick(position: Int, itemType: Int) {
        if (position < 0) {
            return
        }
        if (position >= data.size) {
            return
        }
        when (val item = data[position]) {
            is ApiArticle -> {
                val category        = getUserGroupTitle(item.userGroup)
                getView()?.openArticle(item.id, getArticleImageBottomGradient(category))
            }
            is ApiCamping -> getView()?.openCamping(item.id, true)
            is ApiPitch   -> getView()?.openCamping(item.id, false)
            is ApiRoute   -> getView()?.openRoute(item.id)
        }
    }

    /**
     * The slug is looked up among the loaded categories and the translated title is returned. With
     * no match, for example before categories arrive, the slug itself is returned, and a null slug
     * gives "".
     */
    private fun getUserGroupTitle(slug: String?) = run {
        val category = categories.firstOrNull { it.slug == slug }
        category?.getCurrentTranslation(preferences.getLanguage())?.title ?: slug ?: ""
    }
}
