/*
 * Drives a screen that lists featured routes, tips, adventures and their categories. On attach it
 * reads the language setting and starts loadData, which fills the five lists from ApiManager and
 * then refreshes the view. The adapter calls back with a section key ("ROUTES", "TIPS",
 * "TIPS_CATEGORIES", "ADVENTURES", "ADVENTURES_CATEGORIES") plus a position, and every bind,
 * count, click and toggle method uses that key to pick the list. Like, favorite and update
 * requests run as coroutines tied to one Job, and each ends by asking the view to redraw the
 * changed row.
 */
package com.welsalor.freeontour.main.articles

import android.content.Context
import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiCategory
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.getArticleCategoryTitleColor
import com.welsalor.freeontour.utils.getArticleImageBottomGradient
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArticlesPresenter(private val preferences: Preferences,
                        private val api: ApiManager,
                        private val device: Device,
                        private val formatter: Formatter,
                        private val context: Context) : AbsBaseNetworkPresenter<ArticlesMvp.View>(), ArticlesMvp.Presenter {

    /**
     * Parent of every coroutine launched here; onDetach cancels it, which also cancels pending
     * loads and toggle requests.
     */
    private val job = Job()

    /**
     * The lists start empty, so counts are 0 and the empty check passes until the first successful
     * load.
     */
    private var adventures: List<ApiArticle> = ArrayList()
    private var adventuresCategories: List<ApiCategory> = ArrayList()
    private var tips: List<ApiArticle> = ArrayList()
    private var tipsCategories: List<ApiCategory> = ArrayList()
    private var routes: List<ApiRoute> = ArrayList()
    /**
     * Used only until onAttach replaces it with the stored language, which happens before the
     * first load.
     */
    private var language = "en"

    override fun onAttach(view: ArticlesMvp.View) {
        super.onAttach(view)
        language = preferences.getLanguage()
        // The language must be set before refreshData, because binding and category titles read
        // it.
        refreshData()
    }

    override fun refreshData() {
        // loadData touches the view first, so it starts on Main; the requests suspend without
        // blocking it.
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData()
        }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onBindSubItem(item: Any?,
                               presenterView: ArticlesMvp.Category,
                               position: Int) {
        // The section key picks the list and the row subtype. The presenterView cast must match
        // the row the adapter created for that key. An unknown key binds nothing.
        when (item as String) {
            "ROUTES" -> onBindRoute(routes[position], presenterView as ArticlesMvp.Route)
            "TIPS_CATEGORIES" -> onBindCategory(tipsCategories[position], presenterView)
            "TIPS" -> onBindArticle(tips[position], presenterView as ArticlesMvp.Article)
            "ADVENTURES_CATEGORIES" -> onBindCategory(adventuresCategories[position], presenterView)
            "ADVENTURES" -> onBindArticle(adventures[position], presenterView as ArticlesMvp.Article)
        }
    }

    private fun onBindArticle(article: ApiArticle, presenterView: ArticlesMvp.Article) {
        val photoUrl = article.photo?.urls?.medium
        presenterView.setPhoto(photoUrl)

        val heartIcon = if (article.liked) R.drawable.ic_heart_red else R.drawable.ic_heart_outline_white
        presenterView.setLiked(article.likeCount.toString(), heartIcon)

        presenterView.setFavorited(if (article.favorited) R.drawable.ic_star_yellow else R.drawable.ic_star_outline_white)

        // The article's userGroup is passed as the slug, and articleType chooses which category
        // list to search. The resulting title also sets the text colour and the image gradient.
        val category = getUserGroupTitle(article.userGroup ?: "", article.articleType)
        presenterView.setCategory(category)
        presenterView.setCategoryTextColor(getArticleCategoryTitleColor(category))
        presenterView.setTitle(article.title)
        presenterView.setSubtitle(article.subtitle)
        // When there is no publish date, no timestamp is set for this row.
        article.publishedAt?.let {
            presenterView.setTimestamp(formatter.getAgo(it))
        }

        presenterView.setBottomGradient(getArticleImageBottomGradient(category))
    }

    private fun onBindCategory(category: ApiCategory, presenterView: ArticlesMvp.Category) {
        // If there is no translation for the current language, the title is set to null.
        val translation = category.getCurrentTranslation(language)
        presenterView.setTitle(translation?.title)

        presenterView.setPhoto(category.photo?.urls?.medium)
    }

    private fun onBindRoute(route: ApiRoute, presenterView: ArticlesMvp.Route) {
        presenterView.hideHeader()

        // A route with no waypoints shows the placeholder logo. Any other route shows an image
        // from its formatted route URL.
        if (route.waypointCount == 0L) {
            presenterView.setPhoto(R.drawable.ic_logo_placeholder)
        } else {
            presenterView.setPhoto(formatter.getRouteUrl(route, false), "")
        }

        val heartIcon = if (route.liked) R.drawable.ic_heart_red else R.drawable.ic_heart_outline_white
        presenterView.setLiked(route.likeCount.toString(), heartIcon)

        presenterView.setFavorited(if (route.favorited) R.drawable.ic_star_yellow else R.drawable.ic_star_outline_white)

        presenterView.setDetails(route.distance, route.days.toString(), route.waypointCount.toString())

        // Looks up the translation for the UI language and, when the route has a primary language,
        // the translation for that language too.
        val translation = route.getCurrentTranslation(language)
        val primaryLangTrans = route.primaryLanguage?.let { route.getCurrentTranslation(it) }
        // The label appears only when the UI language differs from the primary one and both
        // translations have a name. For example, with UI "de", primary "en" and a nameless "de"
        // translation, the label stays hidden.
        presenterView.showTranslatedLabel(language != route.primaryLanguage && primaryLangTrans?.name != null && translation?.name != null)

        // The title falls back from the UI-language name, to the primary-language name, to the
        // untranslated route name. The description falls back the same way.
        presenterView.setTitle(translation?.name ?: primaryLangTrans?.name ?: route.name)

        presenterView.setDescription(translation?.description ?: primaryLangTrans?.description
                ?: route.description)

        val user = route.user
        presenterView.showAuthor(true)
        presenterView.setAuthor(user?.displayname, user?.photo?.urls?.thumb)

        presenterView.setDate(formatter.getRelativeDate(route.createdAt))

        presenterView.hideDivider()

        presenterView.showFeaturedLabel(route.featured)
    }

    /**
     * Each sub-item gets the same id and view type, 0, whatever its section.
     */
    override fun onGetSubItemId(item: Any?, position: Int): Long {
        return 0L
    }

    override fun onGetSubItemType(item: Any?, position: Int): Int {
        return 0
    }

    /**
     * Uses the same section keys as onBindSubItem, so its counts bound the positions that binding
     * and clicks can index. Unknown keys give 0.
     */
    override fun onGetItemSubCount(item: Any?) =
            when (item as String) {
                "ROUTES" -> routes.size
                "TIPS_CATEGORIES" -> tipsCategories.size
                "TIPS" -> tips.size
                "ADVENTURES_CATEGORIES" -> adventuresCategories.size
                "ADVENTURES" -> adventures.size
                else -> 0
            }

    /**
     * Each branch first navigates and then logs an analytics event with the clicked item's id.
     * Tips and adventures also log the position as "index".
     */
    override fun onSubItemClick(item: Any?, position: Int, itemType: Int) {
        when (item as String) {
            "ROUTES" -> {
                routeClick(routes[position])
                logRoute(routes[position].id)
            }
            "TIPS_CATEGORIES" -> {
                categoryClick(tipsCategories[position], "articles_tips", context.getString(R.string.tips))
                logTipsCategoryView(tipsCategories[position].id)
            }
            "TIPS" -> {
                articleClick(tips[position])
                logTip(tips[position].id, position)
            }
            "ADVENTURES_CATEGORIES" -> {
                categoryClick(adventuresCategories[position], "articles", context.getString(R.string.adventures))
                logExperiencesCategoryView(adventuresCategories[position].id)
            }
            "ADVENTURES" -> {
                articleClick(adventures[position])
                logExperience(adventures[position].id, position)
            }
        }
    }

    override fun onAllAdventuresClick() {
        // The category title is empty and "articles" is the section key. The section title comes
        // from string resources.
        view?.viewCategory(
                "",
                "articles",
                context.getString(R.string.adventures)
        )

        logAllExperiences()
    }

    override fun onAllTipsClick() {
        view?.viewCategory(
                "",
                "articles_tips",
                context.getString(R.string.tips)
        )

        logAllTips()
    }

    /**
     * The same category title used in binding is computed here, so the detail screen gets the same
     * bottom gradient as the row.
     */
    private fun articleClick(article: ApiArticle) {
        val userGroupTitle = getUserGroupTitle(article.userGroup, article.articleType)
        view?.showDetails(article.id, getArticleImageBottomGradient(userGroupTitle))
    }

    private fun categoryClick(category: ApiCategory, section: String, title: String) {
        val translation = category.getCurrentTranslation(language)
        // If the category has no translation for the current language, its slug is used as the
        // title.
        val categoryTitle = translation?.title ?: category.slug
        view?.viewCategory(categoryTitle, section, title)
    }

    private fun routeClick(route: ApiRoute) {
        view?.openRoute(route.id)
    }

    override fun onQuerySubmit() {
        view?.performSearch()
    }

    /**
     * The section key picks the article. Any key other than ADVENTURES or TIPS returns before a
     * request is made. The toggle runs on Main, under job, and then only that row is redrawn.
     */
    override fun onLikeToggle(category: String, position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        val article = when (category) {
            "ADVENTURES" -> adventures[position]
            "TIPS" -> tips[position]
            else -> null
        } ?: return@launch
        // Suspends while the request runs. The row is notified only after it returns.
        article.toggleLike(api)

        notifyArticleChanged(article, category)
    }

    override fun onFavoriteToggle(category: String, position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        val article = when (category) {
            "ADVENTURES" -> adventures[position]
            "TIPS" -> tips[position]
            else -> null
        } ?: return@launch
        article.toggleFavorite(api)

        notifyArticleChanged(article, category)
    }

    /**
     * Routes are addressed by position alone, and the row is redrawn under the "ROUTES" key.
     */
    override fun onRouteLikeToggle(position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        routes[position].toggleLike(api)
        view?.notifyItemChanged(position, "ROUTES")
    }

    override fun onRouteFavoriteToggle(position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        routes[position].toggleFavorite(api)
        view?.notifyItemChanged(position, "ROUTES")
    }

    override fun updateArticle(articleId: Long?) = GlobalScope.launch(Dispatchers.Main + job) {
        // A null id does nothing. If getArticle returns null, both lists stay unchanged.
        if (articleId == null) return@launch

        val article = api.getArticle(articleId)
        if (article != null) {
            // Every list entry with the fetched id is replaced by the fresh object. This keeps the
            // article's position while updating its likes, favorite state and text.
            adventures = adventures.map { if (it.id == article.id) article else it }
            tips = tips.map { if (it.id == article.id) article else it }
            adventures.forEach {
                if (it.id == article.id) {
                    // Passing "" sends notifyArticleChanged to its else branch, which looks for
                    // the article in both lists.
                    notifyArticleChanged(it, "")
                }
            }

            tips.forEach {
                if (it.id == article.id) {
                    notifyArticleChanged(it, "")
                }
            }
        }
    }

    /**
     * Each list is replaced only when its response is non-null. A failed or empty response keeps
     * the data from the previous load.
     */
    suspend fun loadData() {
        showProgress(true)

        // User groups are loaded before the articles
        maybeLoadUserGroups()

        api.getFeaturedArticles()?.articles?.let {
            adventures = it
        }

        api.getFeaturedTips()?.articles?.let {
            tips = it
        }

        api.getFeaturedRoutes()?.routes?.let {
            // Routes with a null or empty name are dropped, so positions index the filtered list.
            routes = it.filter {
                !it.name.isNullOrEmpty()
            }
        }

        // The view is refreshed and the progress indicator hidden only after all four requests
        // have finished.
        withContext(Dispatchers.Main) {
            notifyDataSetChanged()
            showProgress(false)
        }
    }

    fun notifyDataSetChanged() {
        // Only adventures and tips count here. A load that returns only routes still shows the
        // empty view.
        if (adventures.isEmpty() && tips.isEmpty()) {
            view?.showEmptyView(true)
        } else {
            view?.showEmptyView(false)
        }
        view?.notifyDataSetChanged()
        view?.stopRefreshing()
    }

    /**
     * Rows are found with contains and indexOf, so this depends on ApiArticle equality and redraws
     * the first match. The category key limits the search to one list, while any other key checks
     * both.
     */
    private fun notifyArticleChanged(article: ApiArticle, category: String) {
        when (category) {
            "ADVENTURES" -> {
                if (adventures.contains(article)) {
                    view?.notifyItemChanged(adventures.indexOf(article), category)
                }
            }
            "TIPS" -> {
                if (tips.contains(article)) {
                    view?.notifyItemChanged(tips.indexOf(article), category)
                }
            }
            else -> {
                if (adventures.contains(article)) {
                    view?.notifyItemChanged(adventures.indexOf(article), "ADVENTURES")
                }
                if (tips.contains(article)) {
                    view?.notifyItemChanged(tips.indexOf(article), "TIPS")
                }
            }
        }
    }

    suspend fun maybeLoadUserGroups() {
        // The user groups fill adventuresCategories, and the tips user groups fill tipsCategories.
        // Either list is left as it was when its response is null.
        api.getUserGroups()?.categories?.let {
            adventuresCategories = it
        }

        api.getTipsUserGroups()?.categories?.let {
            tipsCategories = it
        }
    }

    /**
     * The second argument chooses the list: "experiences" searches adventures categories and
     * "tips" searches tips categories. The translated title of the category whose slug matches is
     * returned. Otherwise the result is the slug, then "". For example, slug "x" with no match
     * gives "x", and any other type gives "".
     */
    private fun getUserGroupTitle(slug: String?, usergroup: String?): String {
        return when (usergroup) {
            "experiences" -> {
                adventuresCategories
                        .find { it.slug == slug }
                        ?.getCurrentTranslation(language)
                        ?.title
                        ?: slug ?: ""
            }
            "tips" -> {
                tipsCategories
                        .find { it.slug == slug }
                        ?.getCurrentTranslation(language)
                        ?.title
                        ?: slug ?: ""
            }
            else -> {
                ""
            }
        }
    }

    override fun isTablet(): Boolean {
        return device.isTablet()
    }

    override fun getScreenWidth(): Int {
        return device.screenWidth
    }

    override fun logAllRoutes() {
        // Each log method gets its analytics instance from the view's context, so it needs an
        // attached view.
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_routes_show_all", Bundle())
    }

    override fun logAllTips() {
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_tips_show_all", Bundle())
    }

    override fun logAllExperiences() {
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_experiences_show_all", Bundle())
    }

    override fun logMyRoutes() {
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_routes_view_my_routes", Bundle())
    }

    override fun logCreateRoute() {
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_routes_create", Bundle())
    }

    override fun logExperiencesCategoryView(id: Long) {
        val bundle = Bundle()
        // The clicked category's id is sent under "object_id".
        bundle.putLong("object_id", id)
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_experiences_categories_select", bundle)
    }

    override fun logTipsCategoryView(id: Long) {
        val bundle = Bundle()
        bundle.putLong("object_id", id)
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_tips_categories_select", bundle)
    }

    override fun logRoute(id: Long) {
        val bundle = Bundle()
        bundle.putLong("object_id", id)
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_route_view", bundle)
    }

    override fun logExperience(id: Long, index: Int) {
        val bundle = Bundle()
        bundle.putLong("object_id", id)
        // The "index" value is the item's position in the filtered, bound list.
        bundle.putInt("index", index)
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_experiences_view", bundle)
    }

    override fun logTip(id: Long, index: Int) {
        val bundle = Bundle()
        bundle.putLong("object_id", id)
        bundle.putInt("index", index)
        FirebaseAnalytics.getInstance(view?.context()!!).logEvent("start_tips_view", bundle)
    }

    override fun isAuthorised(): Boolean {
        // A user counts as authorised when a stored "keyAccessToken" preference exists. Liking and
        // favoriting use the same check.
        return preferences.has("keyAccessToken")
    }

    override fun isAuthorisedToLikeAndFavorite(): Boolean {
        return isAuthorised()
    }

    override fun showOnboardingCarousel() {
        view?.showOnboardingCarousel()
    }

}
