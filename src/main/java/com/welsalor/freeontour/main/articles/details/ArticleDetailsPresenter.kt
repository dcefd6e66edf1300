/*
 * Drives an article detail screen. On attach it resolves the article by numeric id or by slug,
 * loads the user-group categories used to title articles, fetches the article and fills the
 * header. It then renders the HTML body with a stored or built-in stylesheet and keeps the
 * recommendations attached to the article for a two-level list. That list has one row per
 * recommendation category and one sub-item per camping, pitch, route, article or partner. The
 * `article`, `recommendations` and `recommendationsCategories` state is written once loading
 * finishes, so toggle, share, comment and content callbacks must only arrive after `loadData` has
 * assigned `article`. Like and favorite actions go through `api`, then the affected view parts are
 * redrawn.
 */
package com.welsalor.freeontour.main.articles.details

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiCategory
import com.welsalor.freeontour.network.model.ApiObject
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.Likeable
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.getArticleCategoryTitleColor
import com.welsalor.freeontour.utils.getArticleImageBottomGradient
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also serves as the data source for the recommendation list: the view asks it for counts, types
 * and bindings by row position and by category key.
 */
class ArticleDetailsPresenter(
    val api: ApiManager,
    private val formatter: Formatter,
    private val device: Device,
    private val preferences: Preferences,
    private val firebaseLogging: FirebaseLogging,
    private val context: Context,
) : AbsBaseNetworkPresenter<ArticleDetailsMvp.View>(),
    ArticleDetailsMvp.Presenter {

    /**
     * Filled by `loadData` from both user-group endpoints and read only by `getUserGroupTitle`.
     * Each load appends to this list, and lookups take the first entry whose slug matches.
     */
    var categories: MutableList<ApiCategory> = mutableListOf()
    /**
     * Maps a category key ("Camping", "Pitch", "Route", "Article", "Partner") to its items. Being
     * a LinkedHashMap, it keeps the insertion order from `loadFromNetwork`, and that order is the
     * order of rows on screen.
     */
    private var recommendations: LinkedHashMap<String, List<ApiObject>> =
            linkedMapOf()
    /**
     * Snapshot of the map's keys so a row position can be turned back into a category key. For
     * example, an article with only pitches and partners gives ["Pitch", "Partner"], so row 1 is
     * the partner row.
     */
    private var recommendationsCategories: List<String> = listOf()

    /**
     * Assigned only in `loadData`. Any callback that reads it earlier, such as `onShare` before
     * the fetch returns, throws UninitializedPropertyAccessException.
     */
    lateinit var article: ApiArticle
    /**
     * Set once the first page-finished event has added comments and recommendations, so later
     * events only hide the progress indicator.
     */
    private var contentLoaded = false

    override fun onAttach(view: ArticleDetailsMvp.View) {
        super.onAttach(view)
        val args = Bundle()
        val id = view.getArticleId()
        val slug = view.getArticleSlug()
        // A non-negative id wins. Otherwise the slug is the key, so `loadFromNetwork` receives
        // either a number or a string.
        val by = if (id >= 0) id else slug
        args.putString("object_id", id.toString())
        firebaseLogging.logEvent("articles", "view", args)
        // Without a usable id and with an empty slug there is nothing to fetch, so the screen is
        // closed instead of loading.
        if (id < 0 && slug == "") {
            view.exit()
        } else {
            loadData(by)
        }
    }

    /**
     * Toggles the open article through the `Likeable` interface, redraws both header icons and the
     * like count, and tells the view which article id changed.
     */
    override fun onLikeToggle() = uiScope.launch {
        (article as Likeable).toggleLike(api)
        setLiked()
        setFavorited()
        getView()?.notifyArticleChanged(article.id)
    }

    /**
     * Same flow as the like toggle, so both header icons and the count are refreshed from the
     * updated article either way.
     */
    override fun onFavoriteToggle() = uiScope.launch {
        (article as Likeable).toggleFavorite(api)
        setLiked()
        setFavorited()
        getView()?.notifyArticleChanged(article.id)
    }

    override fun onComment() {
        getView()?.scrollToComments()
    }

    override fun onShare() {
        // Nothing is shared when the article has no share URL.
        article.shareUrl?.let { getView()?.shareArticle(it) }
    }

    override fun onTag(tag: String) {
        getView()?.performSearch(tag)
    }

    /**
     * Only comment updates typed "Article" with a non-null, non-zero id change the count. A null
     * count is stored as 0, then the count label is redrawn and the list scrolls to the comments.
     */
    override fun onCommentCountChanged(type: String?, id: Long?, count: Int?) = uiScope.launch {
        when (type) {
            "Article" -> {
                if (id != null && id != 0L) {
                    article.updateCommentCount(count?.toLong() ?: 0L)
                    setComments()
                    getView()?.scrollToComments()
                }
            }
        }
    }

    override fun onContentLoaded() {
        getView()?.showProgress(false)
        // Every page-finished event lands here; the comments and recommendations are added once.
        if (contentLoaded) return
        contentLoaded = true
        getView()?.setRecommended()
        // When the view reports a comment id other than -1, the toolbar is collapsed before the
        // comments are shown.
        if (getView()?.getCommentId() != -1L) getView()?.collapseToolbar()
        getView()?.showComments(article.id, article.commentsCount)
    }

    override fun onOpenWebViewUrl(url: Uri?) {
        url ?: return
        // Links whose text contains "/articles" are treated as in-app articles. For example, a
        // path ending in "/articles/alps-trip" gives the slug "alps-trip".
        if (url.toString().contains("/articles")) {
            val slug = (url.path?.split("/") ?: emptyList()).last()
            uiScope.launch {
                val article = api.getArticleBySlug(slug)
                val articleSlug = article?.slug
                // The article is opened in the app only when the lookup returns one with a
                // non-empty slug. A missing article or slug falls back to opening the raw URL.
                if (article != null && articleSlug != null && articleSlug.isNotEmpty()) {
                    getView()?.openArticle(article.slug)
                } else {
                    getView()?.openUrl(url.toString())
                }
            }
        } else {
            getView()?.openUrl(url.toString())
        }
    }

    override fun onLikeToggle(category: String, position: Int) = uiScope.launch {
        log("Like click: $category: $position")
        // The row index is needed for the view notification, while the item itself comes from the
        // map by key. An unknown category or a null item ends the coroutine without any change.
        val categoryPosition = recommendationsCategories.indexOf(category)
        val list = recommendations[category] ?: return@launch
        val item = list[position] ?: return@launch
        // Only these four types are toggled. Partners and any other type fall through unchanged,
        // but the row is still redrawn.
        when (item) {
            is ApiCamping -> item.toggleLike(api)
            is ApiPitch -> item.toggleLike(api)
            is ApiRoute -> item.toggleLike(api)
            is ApiArticle -> item.toggleLike(api)
            else -> {
            }
        }
        // These redraw the open article's header icons, not the recommendation. The recommendation
        // is refreshed through the notification below.
        setLiked()
        setFavorited()
        getView()?.notifyRecommendedItemChanged(categoryPosition, position)
    }

    /**
     * Mirrors the like handler for the favorite star, but it does not redraw the article header.
     */
    override fun onFavoriteToggle(category: String, position: Int) = uiScope.launch {
        log("Favorite click: $category: $position")
        val categoryPosition = recommendationsCategories.indexOf(category)
        val list = recommendations[category] ?: return@launch
        val item = list[position] ?: return@launch
        when (item) {
            is ApiCamping -> item.toggleFavorite(api)
            is ApiPitch -> item.toggleFavorite(api)
            is ApiRoute -> item.toggleFavorite(api)
            is ApiArticle -> item.toggleFavorite(api)
            else -> {
            }
        }
        getView()?.notifyRecommendedItemChanged(categoryPosition, position)
    }

    override fun onBindItem(presenterView: ArticleDetailsMvp.Item, position: Int) {
        // Row positions index `recommendationsCategories`, so a row binds the adapter for its
        // category key and shows that key capitalized as the title, e.g. "Route".
        val recommendation = recommendationsCategories[position]
        presenterView.setAdapter(recommendation)
        presenterView.setTitle(recommendation.capitalize())
    }

    override fun onBindSubItem(item: Any?, presenterView: ArticleDetailsMvp.BaseSubItem, position: Int) {
        val category = item as String
        // Each card is sized to the screen width minus two default spacings. With a 1080px screen
        // and a 16px spacing, for example, that is 1048px.
        presenterView.setup(device.screenWidth - context.resources.getDimensionPixelSize(R.dimen.space_default) * 2)
        val list = recommendations[category] ?: return
        val recommendation = list[position] ?: return
        // Each item's runtime type picks the sub-item interface to cast to. The view must supply a
        // holder of the matching kind for that item type, or the cast throws ClassCastException.
        when (recommendation) {
            is ApiCamping -> {
                (presenterView as ArticleDetailsMvp.SubItemCamping).apply {
                    setTitle(recommendation.name)
                    setDescription(recommendation.description)
                    setLocation(recommendation.address)
                    // Only the first photo of a camping is shown, and none is set when the list is
                    // null or empty.
                    recommendation.photos?.let { if (it.isNotEmpty()) presenterView.setPhoto(it.first()) }
                    presenterView.setLiked(
                        recommendation.likeCount.toString(),
                        if (!recommendation.liked) R.drawable.ic_heart_outline_white else R.drawable.ic_heart_red
                    )
                    presenterView.setFavorited(
                        if (!recommendation.favorited) R.drawable.ic_star_outline_white else R.drawable.ic_star_yellow
                    )
                    // Campings show `ratingAvgOverall`, while pitches below show `ratingGeneral`.
                    setStars(recommendation.ratingAvgOverall)
                }
            }
            is ApiPitch -> {
                (presenterView as ArticleDetailsMvp.SubItemCamping).apply {
                    setTitle(recommendation.name)
                    setDescription(recommendation.description)
                    setLocation(recommendation.address)
                    presenterView.setPhoto(recommendation.photo)
                    presenterView.setLiked(
                        recommendation.likeCount.toString(),
                        if (!recommendation.liked) R.drawable.ic_heart_outline_white else R.drawable.ic_heart_red
                    )
                    presenterView.setFavorited(
                        if (!recommendation.favorited) R.drawable.ic_star_outline_white else R.drawable.ic_star_yellow
                    )
                    setStars(recommendation.ratingGeneral)
                }
            }
            is ApiRoute -> {
                (presenterView as ArticleDetailsMvp.SubItemRoute).apply {
                    // A route's picture is a URL built by the formatter from the route, not a
                    // stored photo.
                    setPhoto(formatter.getRouteUrl(recommendation, true))
                    presenterView.setLiked(
                        recommendation.likeCount.toString(),
                        if (!recommendation.liked) R.drawable.ic_heart_outline_white else R.drawable.ic_heart_red
                    )
                    presenterView.setFavorited(
                        if (!recommendation.favorited) R.drawable.ic_star_outline_white else R.drawable.ic_star_yellow
                    )
                    setDetails(
                        recommendation.distance,
                        recommendation.days.toString(),
                        recommendation.waypointCount.toString()
                    )
                    val language = preferences.getLanguage()
                    val translationCurrent = recommendation.getCurrentTranslation(language)
                    val translationPrimary = recommendation.primaryLanguage?.let {
                        recommendation.getCurrentTranslation(
                            it
                        )
                    }
                    // The translated label appears only when the user's language differs from the
                    // route's primary language and both translations have a name. For example,
                    // language "de" with primary "en" and both names present shows the label.
                    showTranslatedLabel(
                        language != recommendation.primaryLanguage
                                && translationPrimary?.name != null && translationCurrent?.name != null
                    )
                    // The title falls back from the user's language, to the primary language, to
                    // the route's own name. The description below follows the same order.
                    presenterView.setTitle(translationCurrent?.name ?: translationPrimary?.name ?: recommendation.name)
                    setDescription(
                        translationCurrent?.description ?: translationPrimary?.description
                        ?: recommendation.description
                    )
                    // With a user, the author block, avatar thumbnail and relative creation date
                    // are shown. Without one, the author block is hidden.
                    recommendation.user?.let {
                        showAuthor(true)
                        setAuthor(it.displayname, it.photo?.urls?.thumb)
                        setDate(formatter.getRelativeDate(recommendation.createdAt))
                    } ?: showAuthor(false)
                    showFeaturedLabel(recommendation.featured)
                }
            }
            is ApiArticle -> {
                (presenterView as ArticleDetailsMvp.SubItemArticle).apply {
                    setPhoto(recommendation.photo?.urls?.medium)
                    presenterView.setLiked(
                        recommendation.likeCount.toString(),
                        if (!recommendation.liked) R.drawable.ic_heart_outline_white else R.drawable.ic_heart_red
                    )
                    presenterView.setFavorited(
                        if (!recommendation.favorited) R.drawable.ic_star_outline_white else R.drawable.ic_star_yellow
                    )
                    // The group slug is turned into its translated title, and that one string
                    // drives the label text, its color and the image gradient.
                    val category = getUserGroupTitle(recommendation.userGroup)
                    setCategory(category)
                    setCategoryTextColor(getArticleCategoryTitleColor(category))
                    setBottomGradient(getArticleImageBottomGradient(category))
                    presenterView.setTitle(recommendation.title)
                    setTimestamp(formatter.getRelativeDate(recommendation.createdAt))
                }
            }
            is ApiPartner -> {
                (presenterView as ArticleDetailsMvp.SubItemPartner).apply {
                    setTitle(recommendation.name)
                    setDiscountDescription(recommendation.discountDescription)
                    setLogo(recommendation.logo)
                    // A non-empty discount gets the localized hint appended after a space; an
                    // empty one clears the line a recycled row may still show.
                    if (recommendation.discount.isNotEmpty())
                        setDiscount(recommendation.discount + " " + context.getString(R.string.hint_discount))
                    else setDiscount("")
                }
            }
            else -> {

            }
        }
    }

    /**
     * One row per recommendation category that had a non-empty list.
     */
    override fun onGetItemCount(): Int {
        return recommendations.size
    }

    /**
     * A category missing from the map reports zero items rather than failing.
     */
    override fun onGetItemSubCount(item: Any?): Int {
        val category = item as String
        val list = recommendations[category] ?: return 0
        return list.size
    }

    /**
     * Rows and sub-items all report id 0 and rows share type 0. Only the sub-item type below tells
     * categories apart.
     */
    override fun onGetItemId(position: Int): Long {
        return 0
    }

    override fun onGetItemType(position: Int): Int {
        return 0
    }

    override fun onGetSubItemId(item: Any?, position: Int): Long {
        return 0
    }

    /**
     * The sub-item type is the hash of the category name. Every item in one category shares a
     * type, and different category names give different types unless their hashes collide.
     */
    override fun onGetSubItemType(item: Any?, position: Int): Int {
        val category = item as String
        val index = recommendationsCategories.indexOf(category)
        // `indexOf` is -1 for a key not in the list, and indexing with -1 throws
        // IndexOutOfBoundsException.
        return recommendationsCategories[index].hashCode()
    }

    /**
     * Clicks on a whole row do nothing.
     */
    override fun onItemClick(position: Int, itemType: Int) {

    }

    override fun onSubItemClick(item: Any?, position: Int, itemType: Int) {
        val category = item as String
        val list = recommendations[category] ?: return
        val recommendation = list[position] ?: return
        // The key decides which screen opens. The casts hold because `loadFromNetwork` stores each
        // list under the key of its own type.
        when (category) {
            "Camping" -> {
                recommendation as ApiCamping
                getView()?.showRecommendedCamping(recommendation.id)
            }
            "Pitch" -> {
                recommendation as ApiPitch
                getView()?.showRecommendedPitch(recommendation.id)
            }
            "Route" -> {
                recommendation as ApiRoute
                getView()?.showRecommendedRoute(recommendation.id)
            }
            "Partner" -> {
                recommendation as ApiPartner
                // Partners also pass their `online` flag along with the id.
                getView()?.showRecommendedPartner(recommendation.id, recommendation.online)
            }
            "Article" -> {
                recommendation as ApiArticle
                // The article opens with the same bottom gradient its card used, derived from its
                // translated group title.
                val category = getUserGroupTitle(recommendation.userGroup)
                getView()?.showRecommendedArticle(
                    recommendation.id,
                    getArticleImageBottomGradient(category)
                )
            }
        }
    }

    /**
     * Categories are fetched first because `displayData` needs them for the article's group title.
     * Either endpoint may return null and is then skipped.
     */
    private fun loadData(id: Any?) = uiScope.launch {
        val categoriesResponse = api.getUserGroups()
        categoriesResponse?.categories?.let { categories.addAll(it) }
        val tipsCategoriesResponse = api.getTipsUserGroups()
        tipsCategoriesResponse?.categories?.let { categories.addAll(it) }
        withContext(Dispatchers.Main) {
            // A failed fetch leaves `article` unassigned and the screen untouched. On success the
            // order matters: `article` must be set before display, and the stylesheet check runs
            // before the content is rendered.
            loadFromNetwork(id)?.also {
                article = it
                displayData()
                maybeLoadCss()
                updateData()
            }
        }
    }

    suspend fun loadFromNetwork(id: Any?): ApiArticle? {
        api.getArticle(id)?.let {
            // Without braces this condition guards only the camping entry. Pitches, routes,
            // related articles and partners are stored whatever the login state.
            if (isAuthorised())
                if (it.campings?.isNotEmpty() == true)
                    recommendations["Camping"] = it.campings
            if (it.pitches?.isNotEmpty() == true)
                recommendations["Pitch"] = it.pitches
            if (it.routes?.isNotEmpty() == true)
                recommendations["Route"] = it.routes
            if (it.relatedArticles?.isNotEmpty() == true)
                recommendations["Article"] = it.relatedArticles
            if (it.partners?.isNotEmpty() == true)
                recommendations["Partner"] = it.partners
            // Taken after all puts so row positions match the map's final insertion order.
            recommendationsCategories = ArrayList(recommendations.keys)
            return it
        }
        return null
    }

    /**
     * Shows the progress indicator, which `onContentLoaded` hides once the web content finishes.
     * Tags are cleared before being re-added so a repeated display does not duplicate them.
     */
    fun displayData() {
        getView()?.showProgress(true)
        setLiked()
        setFavorited()
        setComments()
        getView()?.setClickListeners()
        getView()?.setPhoto(article.photo?.urls?.medium)
        getView()?.setCategory(getUserGroupTitle(article.userGroup))
        // Falls back to the accent color when the view returns null.
        getView()?.setCategoryBackground(getView()?.getCategoryBackground() ?: R.color.accent)
        getView()?.setTitle(article.title)
        getView()?.setAuthor(article.author?.displayName, article.author?.photo?.urls?.thumb)
        getView()?.setDate(formatter.getRelativeDate(article.createdAt))
        getView()?.clearTags()
        val tags = article.tags?.map { it.name }
        tags?.forEach { getView()?.setTag(it) }
    }

    fun updateData() {
        // Nothing is rendered when the article has no content. Otherwise the formatter combines
        // the stylesheet and the body into what the view displays.
        article.content?.let {
            var css = preferences.getString("keyArticleCss")
            // Built-in stylesheet used until a downloaded one is stored
            if (css.isEmpty()) css =
                    "\n@font-face {\n  font-family: Circular;\n  src: url(\"/fonts/lineto-circular-mediumitalic.woff\") format(\"woff\"), url(\"/fonts/lineto-circular-mediumitalic.ttf\") format(\"truetype\");\n  font-weight: 500;\n  font-style: italic\n}\n\n@font-face {\n  font-family: Circular;\n  src: url(\"/fonts/lineto-circular-bold.woff\") format(\"woff\"), url(\"/fonts/lineto-circular-bold.ttf\") format(\"truetype\");\n  font-weight: 700;\n  font-style: normal\n}\n\n@font-face {\n  font-family: Circular;\n  src: url(\"/fonts/lineto-circular-black.woff\") format(\"woff\"), url(\"/fonts/lineto-circular-black.ttf\") format(\"truetype\");\n  font-weight: 900;\n  font-style: normal\n}\n\n@font-face {\n  font-family: Circular;\n  src: url(\"/fonts/lineto-circular-bolditalic.woff\") format(\"woff\"), url(\"/fonts/lineto-circular-bolditalic.ttf\") format(\"truetype\");\n  font-weight: 900;\n  font-style: italic\n}\n\n@font-face {\n  font-family: Circular;\n  src: url(\"/fonts/lineto-circular-book.woff\") format(\"woff\"), url(\"/fonts/lineto-circular-book.ttf\") format(\"truetype\");\n  font-weight: 400;\n  font-style: normal\n}\n\n@font-face {\n  font-family: Circular;\n  src: url(\"/fonts/lineto-circular-medium.woff\") format(\"woff\"), url(\"/fonts/lineto-circular-medium.ttf\") format(\"truetype\");\n  font-weight: 500;\n  font-style: normal\n}\n\n@font-face {\n  font-family: Circular;\n  src: url(\"/fonts/lineto-circular-blackitalic.woff\") format(\"woff\"), url(\"/fonts/lineto-circular-blackitalic.ttf\") format(\"truetype\");\n  font-weight: 900;\n  font-style: italic\n}\n\n@font-face {\n  font-family: Circular;\n  src: url(\"/fonts/lineto-circular-bookitalic.woff\") format(\"woff\"), url(\"/fonts/lineto-circular-bookitalic.ttf\") format(\"truetype\");\n  font-weight: 400;\n  font-style: italic\n}\n\nbody {\n  font-family: Circular, Helvetica Neue, Helvetica, Arial, sans-serif;\n  font-size: 16px;\n  line-height: 1.56;\n  color: #404048;\n  background-color: #fff;\n  -webkit-font-smoothing: antialiased;\n  padding: 0 15px\n}\n\nh3 {\n  font-size: 23px\n}\n\nh4 {\n  font-size: 20px\n}\n\nh1, h2, h3, h4, h5, h6 {\n  font-family: Circular, Helvetica Neue, Helvetica, Arial, sans-serif;\n  font-weight: 700\n}\n\n.section-content h3 {\n  font-size: 20px;\n  line-height: 1.4;\n  margin-bottom: 17px\n}\n\nimg {\n  width: 100%\n}\n\na {\n  color: #3dafcc;\n  text-decoration: underline\n}\n\n@media (min-device-width:768px) and (max-device-width:1024px) {\n  body {\n    padding: 0 20px;\n    font-size: 19px\n  }\n  h3 {\n    font-size: 35px;\n    margin-bottom: 25px\n  }\n  h4 {\n    font-size: 30px;\n    margin-bottom: 10px\n  }\n}\n\np {\n  letter-spacing: .04em;\n  margin-bottom: 30px\n}\n\np+p {\n  margin-top: -10px\n}\n\np img {\n  width: 100%\n}\n\n.add-block-holder {\n  display: -webkit-box;\n  display: -ms-flexbox;\n  display: flex;\n  -webkit-box-orient: vertical;\n  -webkit-box-direction: normal;\n  -ms-flex-direction: column;\n  flex-direction: column\n}\n\n@media (min-width:768px) {\n  .add-block-holder {\n    -webkit-box-orient: horizontal;\n    -webkit-box-direction: normal;\n    -ms-flex-direction: row;\n    flex-direction: row\n  }\n}\n\n@media (min-width:768px) {\n  .add-block-holder .lightbox-holder {\n    padding-top: 4px;\n    margin-right: 30px\n  }\n}\n\n.add-block-holder .img-holder {\n  position: relative\n}\n\n@media (max-width:767px) {\n  .add-block-holder .img-holder img {\n    max-width: 100%\n  }\n}\n\n.add-block-holder .img-holder .link-zoom {\n  position: absolute;\n  bottom: 12px;\n  right: 12px\n}\n\n@media (min-width:768px) {\n  .add-block-holder .img-holder .link-zoom {\n    right: 20px;\n    bottom: 20px\n  }\n}\n\n.gray-section {\n  background: #ececec\n}\n\n.add-block {\n  font-size: 16px;\n  line-height: 1.375;\n  padding: 2px 15px 22px;\n  margin: 0 0 30px\n}\n\n.help-text {\n  color: #868689;\n  font-size: 14px\n}\n\n.btn {\n  text-decoration: none;\n  border-width: 2px;\n  border-radius: 3px;\n  font-size: 16px;\n  line-height: 24px;\n  vertical-align: top;\n  margin: 0 0 10px;\n  outline: none;\n  padding: 6px 26px 6px 22px;\n  font-weight: 700;\n  display: inline-block;\n  -ms-touch-action: manipulation;\n  touch-action: manipulation;\n  cursor: pointer;\n  background-image: none;\n  border: 2px solid transparent;\n  white-space: nowrap;\n  -webkit-user-select: none;\n  -moz-user-select: none;\n  -ms-user-select: none;\n  user-select: none\n}\n\n.btn-default {\n  color: #3dafcc;\n  background-color: #fff;\n  border-color: #3dafcc\n}\n\n.btn-primary {\n  color: #fff;\n  background-color: #3dafcc;\n  border-color: #3dafcc\n}\n\n.btn:hover {\n  text-decoration: none\n}\n\n.btn:focus, .btn:hover {\n  -webkit-box-shadow: 0 2px 4px 0 rgba(0, 0, 0, .25);\n  box-shadow: 0 2px 4px 0 rgba(0, 0, 0, .25)\n}\n\n.btn:focus {\n  background: #3394ae;\n  border-color: #3394ae;\n  color: #fff;\n  outline: none\n}\n\n.btn.btn-default:hover {\n  background: #3dafcc;\n  border-color: #3dafcc;\n  color: #fff\n}\n\n.btn.btn-default:focus {\n  background: #3394ae;\n  border-color: #3394ae;\n  -webkit-box-shadow: 0 2px 4px 0 rgba(0, 0, 0, .25);\n  box-shadow: 0 2px 4px 0 rgba(0, 0, 0, .25);\n  color: #fff\n}\n\n.lightbox-holder {\n  margin-bottom: 30px\n}\n\n.lightbox-holder.left-in-content, .lightbox-holder.right-in-content {\n  margin-bottom: 0\n}\n\n.lightbox-holder img {\n  width: 100%\n}\n\n@media (min-width:768px) {\n  .left-in-content {\n    float: left;\n    max-width: calc(50% + 50px);\n    margin-right: 30px\n  }\n}\n\n@media (min-width:1024px) {\n  .left-in-content {\n    max-width: calc(50% + 131px)\n  }\n}\n\n.left-in-content .img-holder img {\n  max-width: 100%\n}\n\n@media (min-width:768px) {\n  .right-in-content {\n    float: right;\n    max-width: calc(50% + 100px);\n    margin-left: 30px\n  }\n}\n\n@media (min-width:1024px) {\n  .right-in-content {\n    max-width: calc(50% + 131px)\n  }\n}\n\n.lightbox-portrait.right-in-content {\n  margin-right: 0\n}\n\n.lightbox-portrait.left-in-content {\n  margin-left: 0\n}\n\n@media (min-width:1024px) {\n  .snippet-images-horizontal {\n    margin-left: -15px\n  }\n  .snippet-images-horizontal .snippet-images-horizontal-container {\n    width: calc(100% + 15px)\n  }\n  .snippet-car-sidebar, .snippet-compare-cars {\n    margin-left: -15px\n  }\n  .snippet-car-sidebar .snippet-compare-cars-container, .snippet-compare-cars .snippet-compare-cars-container {\n    width: calc(100% + 15px)\n  }\n  .left-car-thumbmnail {\n    max-width: calc(30% + 15px);\n    margin: 0 30px 0 0\n  }\n  .right-car-thumbmnail {\n    max-width: calc(30% + 15px);\n    margin: 0 0 0 30px\n  }\n}\n"
            // Reads the stylesheet at call time, so one being fetched by `maybeLoadCss` in
            // parallel is not guaranteed to be used until a later load.
            getView()?.setContent(formatter.getArticleContent(css, it))
        }
    }

    /**
     * Red heart when liked, outline heart otherwise, shown next to the like count.
     */
    private fun setLiked() {
        getView()?.setLiked(
            article.likeCount.toString(),
            if (article.liked) R.drawable.ic_heart_red else R.drawable.ic_heart_outline_white
        )
    }

    private fun setFavorited() {
        getView()?.setFavorited(
            if (article.favorited) R.drawable.ic_star_yellow else R.drawable.ic_star_outline_white
        )
    }

    private fun setComments() {
        getView()?.setCommentCount(article.commentsCount.toString())
    }

    /**
     * Finds the category by slug and returns its title in the current language. It falls back to
     * the raw slug, or to an empty string when the slug is null.
     */
    private fun getUserGroupTitle(slug: String?): String {
        val category = categories.firstOrNull { it.slug == slug }
        return category?.getCurrentTranslation(preferences.getLanguage())?.title ?: (slug ?: "")
    }

    // Refreshes the stored article stylesheet at most once a day
    fun maybeLoadCss() {
        // For example, a stylesheet stored 10 hours ago gives a difference under 24 hours and
        // returns at once. One stored 30 hours ago starts a refresh.
        val timestamp = preferences.getLong("keyTimestampCss")
        val timestampCurrent = System.currentTimeMillis()
        if (timestampCurrent - timestamp < TimeUnit.DAYS.toMillis(1)) return
        // The fetch runs on a plain background thread, not in `uiScope`, so it is not cancelled
        // with the presenter.
        Thread {
            val css = api.getArticleCss()
            // An empty or null download keeps the previous stylesheet, but the timestamp is still
            // updated, so the next try waits another day.
            if (css != null && css.isNotEmpty()) preferences.set("keyArticleCss", css)
            preferences.set("keyTimestampCss", timestampCurrent)
        }.start()
    }


    override fun isTablet(): Boolean {
        return device.isTablet()
    }

    override fun isAuthorised(): Boolean {
        // Login state is only whether an access token key exists in preferences. Its value is not
        // checked.
        return preferences.has("keyAccessToken")
    }

    override fun isAuthorisedToLikeAndFavorite(): Boolean {
        // Liking and favoriting have no rule of their own beyond being logged in.
        return isAuthorised()
    }

    override fun getScreenWidth(): Int {
        return device.screenWidth
    }

    /**
     * Forwards the request straight to the view with no state change.
     */
    override fun showOnboardingCarousel() {
        getView()?.showOnboardingCarousel()
    }


}
