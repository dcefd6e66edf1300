/*
 * Feeds the favorites list. It loads the category lists first, so that article titles and colors
 * can be resolved, and then keeps at most MAX_ITEMS favorites in one mixed list. Every coroutine
 * runs on the main dispatcher under one shared job and changes that list and the view in sequence.
 * Toggles call the model, broadcast the change and refresh the row. Update calls refetch a single
 * object by type and id and replace it in place. Binding and click handling branch on the runtime
 * type of each entry.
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
import com.welsalor.freeontour.network.model.MaxItemsObject
import com.welsalor.freeontour.system.Device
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
 * Only the first five favorites are kept, so a response of 8 favorites shows positions 0 to 4.
 */
private const val MAX_ITEMS = 5

class FavoritesPresenter(
    private val api: ApiManager,
    private val apiPlaces: ApiPlacesManager,
    private val formatter: Formatter,
    private val device: Device,
    private val context: Context,
    private val preferences: Preferences
) : AbsBasePresenter<FavoritesMvp.View>(), FavoritesMvp.Presenter {

    /**
     * This is the parent of every coroutine launched here, so cancelling it stops loads, updates
     * and toggles together.
     */
    private val job: CompletableJob = Job()

    private var categories: MutableList<ApiCategory> = mutableListOf()
    /**
     * Articles, campings, pitches, routes and any MaxItemsObject share this list, and its indices
     * are the adapter positions.
     */
    private var data = mutableListOf<ApiObject>()

    override fun onAttach(view: FavoritesMvp.View) {
        super.onAttach(view)
        // The adapter is set before loading starts, so the later notify calls have an adapter to
        // reach.
        view.setAdapter()
        GlobalScope.launch(Dispatchers.Main + job) { loadData() }
    }

    /**
     * The calls run one after another. A null group response adds no categories, and a null
     * favorites response leaves the list unchanged without touching the empty view.
     */
    suspend fun loadData() {
        api.getUserGroups()?.categories?.let { categories.addAll(it) }
        api.getTipsUserGroups()?.categories?.let { categories.addAll(it) }

        api.getFavorites()?.favorites?.let {
            data.addAll(it.take(MAX_ITEMS))
            // The empty check runs after the list is trimmed, so an empty favorites array shows
            // the empty view.
            if (data.isEmpty()) view?.showEmptyView(true) else view?.showEmptyView(false)

            view?.notifyDataSetChanged()
        }
    }

    override fun updateArticle(id: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (id == null) return@launch

        // Matching both type and id keeps an article from being confused with a route that has the
        // same numeric id. A position of -1 means the item is not shown, for example because it
        // was just removed or lies beyond the first five, and then nothing changes.
        api.getArticle(id)?.let { article ->
            val position = data.indexOfFirst { it is ApiArticle && it.id == id }
            if (position < 0) return@let
            data[position] = article
            view?.notifyItemChanged(position)
        }
    }

    override fun updateCamping(id: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (id == null) return@launch

        apiPlaces.getCamping(id)?.let { article ->
            val position = data.indexOfFirst { it is ApiCamping && it.id == id }
            if (position < 0) return@let
            data[position] = article
            view?.notifyItemChanged(position)
        }
    }

    override fun updatePitch(id: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (id == null) return@launch

        apiPlaces.getPitch(id)?.let { article ->
            val position = data.indexOfFirst { it is ApiPitch && it.id == id }
            if (position < 0) return@let
            data[position] = article
            view?.notifyItemChanged(position)
        }
    }

    override fun updateRoute(id: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        if (id == null) return@launch

        api.getRoute(id)?.let { article ->
            val position = data.indexOfFirst { it is ApiRoute && it.id == id }
            if (position < 0) return@let
            data[position] = article
            view?.notifyItemChanged(position)
        }
    }

    override fun onLikeToggle(position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        log("Like click: $position")
        // The type is read before the await, and the id the branch broadcasts comes from that same
        // object.
        val obj = data[position]

        when (obj) {
            is ApiArticle -> {
                obj.toggleLike(api)
                // This broadcast also reaches this fragment's own receiver, which refetches the
                // article and replaces it with the server's copy.
                view?.broadcastArticleChanged(obj.id)
            }
            is ApiCamping -> {
                obj.toggleLike(api)
                view?.broadcastCampingChanged(obj.id)
            }
            is ApiPitch -> {
                obj.toggleLike(api)
                view?.broadcastPitchChanged(obj.id)
            }
            is ApiRoute -> {
                obj.toggleLike(api)
                view?.broadcastRouteChanged(obj.id)
            }
        }
        view?.notifyItemChanged(position)
    }

    /**
     * Toggling the favorite removes the entry from the list, because this screen shows only
     * favorites. The full refresh is needed because every later position shifts down by one. The
     * echoed broadcast then finds no match and stops.
     */
    override fun onFavoriteToggle(position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        log("Favorite click: $position")
        val obj = data[position]

        when (obj) {
            is ApiArticle -> {
                obj.toggleFavorite(api)
                view?.broadcastArticleChanged(obj.id)
                data.remove(obj)
            }
            is ApiCamping -> {
                obj.toggleFavorite(api)
                view?.broadcastCampingChanged(obj.id)
                data.remove(obj)
            }
            is ApiPitch -> {
                obj.toggleFavorite(api)
                view?.broadcastPitchChanged(obj.id)
                data.remove(obj)
            }
            is ApiRoute -> {
                obj.toggleFavorite(api)
                view?.broadcastRouteChanged(obj.id)
                data.remove(obj)
            }
        }
        view?.notifyDataSetChanged()
    }

    override fun onBindItem(presenterView: FavoritesMvp.BaseItem, position: Int) {
        val obj = data[position]
        // The row width is the screen width minus twice the default spacing, for example 1080 − 2
        // × 48 = 984.
        presenterView.setup(device.screenWidth - context.resources.getDimensionPixelSize(R.dimen.space_default) * 2)

        val star = R.drawable.ic_star_yellow
        val heart = R.drawable.ic_heart_red

        if (obj is ApiArticle) {
            val article = obj
            (presenterView as FavoritesMvp.ArticleItem).setPhoto(article.photo?.urls?.medium)
            presenterView.setLiked(
                article.likeCount.toString(),
                if (!article.liked) R.drawable.ic_heart_outline_white else heart
            )
            presenterView.setFavorited(
                if (!article.favorited) R.drawable.ic_star_outline_white else star
            )
            // One category title drives the label, its text color and the image gradient, so all
            // three stay consistent.
            val category = getUserGroupTitle(article.userGroup)
            presenterView.setCategory(category)
            presenterView.setCategoryTextColor(getArticleCategoryTitleColor(category))
            presenterView.setBottomGradient(getArticleImageBottomGradient(category))
            presenterView.setTitle(article.title)
            presenterView.hideSubtitleAndTimestamp()
        }
        else if (obj is ApiCamping) {
            val camping = obj
            presenterView as FavoritesMvp.CampingItem
            presenterView.setTitle(camping.name)
            presenterView.setDescription(camping.description)
            presenterView.setLocation(camping.address)
            // With an empty or null photo list, the placeholder drawable is shown.
            if (camping.photos?.firstOrNull() == null) presenterView.setPhoto(R.drawable.ic_logo_placeholder)
            else presenterView.setPhoto(camping.photos?.firstOrNull())
            presenterView.setLiked(
                camping.likeCount.toString(),
                if (!camping.liked) R.drawable.ic_heart_outline_white else heart
            )
            presenterView.setFavorited(
                if (!camping.favorited) R.drawable.ic_star_outline_white else star
            )
        }
        else if (obj is ApiPitch) {
            val pitch = obj
            presenterView as FavoritesMvp.CampingItem
            presenterView.setTitle(pitch.name)
            presenterView.setDescription(pitch.description)
            presenterView.setLocation(pitch.address)
            if (pitch.photo == null) presenterView.setPhoto(R.drawable.ic_logo_placeholder)
            else presenterView.setPhoto(pitch.photo)
            presenterView.setLiked(
                pitch.likeCount.toString(),
                if (!pitch.liked) R.drawable.ic_heart_outline_white else heart
            )
            presenterView.setFavorited(
                if (!pitch.favorited) R.drawable.ic_star_outline_white else star
            )
        }
        else if (obj is ApiRoute) {
            val route = obj
            // A route without waypoints shows the placeholder, and otherwise the formatter builds
            // the route image URL.
            if (route.waypointCount == 0.toLong()) {
                (presenterView as FavoritesMvp.RouteItem).setPhoto(R.drawable.ic_logo_placeholder)
            } else {
                (presenterView as FavoritesMvp.RouteItem).setPhoto(formatter.getRouteUrl(route, true))
            }
            presenterView.hideHeader()
            presenterView.hideAuthor()
            presenterView.hideDivider()
            presenterView.hideDescription()
            presenterView.setLiked(
                route.likeCount.toString(),
                if (!route.liked) R.drawable.ic_heart_outline_white else heart
            )
            presenterView.setFavorited(
                if (!route.favorited) R.drawable.ic_star_outline_white else star
            )

            // A null distance is shown as "...".
            val distance = context.getString(R.string.format_distance, route.distance ?: "...")
            val days = context.getString(R.string.format_days, route.days.toString())
            val waypoints = context.getString(R.string.format_waypoints, route.waypointCount.toString())
            presenterView.setDetails(distance, days, waypoints)
            presenterView.setTitle(route.name)
            presenterView.showFeaturedLabel(route.featured)
        }
    }

    override fun onGetItemCount(): Int {
        return data.size
    }

    override fun onGetItemType(position: Int): Int {
        // A MaxItemsObject gets type 5 but has no branch in onBindItem, so its row only receives
        // setup. Any type not listed, including ApiArticle, falls to 1.
        return when (data[position]) {
            is ApiCamping -> 2
            is ApiPitch -> 3
            is ApiRoute -> 4
            is MaxItemsObject -> 5
            else -> 1
        }
    }

    override fun onItemClick(position: Int, itemType: Int) {
        // This guard ignores stale positions, such as a click on a row that a favorite toggle has
        // just removed.
        if (position < 0 || position >= data.size) return

        val obj = data[position]

        if (obj is ApiArticle) {
            val article = obj
            val group = getUserGroupTitle(article.userGroup)
            // The image gradient for the article's category becomes the background passed to the
            // details screen.
            view?.openArticle(article.id, getArticleImageBottomGradient(group))
        }
        else if (obj is ApiCamping) {
            view?.openCamping(obj.id, true)
        }
        else if (obj is ApiPitch) {
            view?.openCamping(obj.id, false)
        }
        else if (obj is ApiRoute) {
            view?.openRoute(obj.id)
        }
    }

    private fun getUserGroupTitle(slug: String?): String {
        // The slug is matched to a category, and its title is taken in the current language. If no
        // category or translation matches, the raw slug is used, or "" when the slug is null.
        return categories.find { it.slug == slug }?.getCurrentTranslation(preferences.getLanguage())?.title ?: slug ?: ""
    }

    /**
     * Every position returns the same id of 0.
     */
    override fun onGetItemId(position: Int): Long {
        return 0
    }
}
