/*
 * Drives a tabbed search screen whose first tab, "all", is followed by one tab per category. On
 * attach it builds the category list for the view's section, either fetched from the API or a
 * fixed set for the combined "articles_articles_tips" section, and passes titles and slugs to the
 * view. Each tab then calls onResultRequest with its slug and query, which routes to the matching
 * SearchManager search; hasMoreToSearch asks the same indexes and filters about paging. The
 * presenter shares three pieces of state: the categories list, whose positions are one less than
 * tab positions, the slug last set by pageSelected, and a language that is re-read from
 * preferences whenever a filter is built.
 */
package com.welsalor.freeontour.main.search

import android.content.Context
import android.os.Bundle

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiCategories
import com.welsalor.freeontour.network.model.ApiCategory
import com.welsalor.freeontour.network.model.ApiCategorySearchLanguage
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.network.model.ApiSearchRoute
import com.welsalor.freeontour.system.Preferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

//Search contains a view pager which starts with showing all then shows the categories
class ArticleSearchPresenter(
    private val api: ApiManager,
    private val search: SearchManager,
    private val preferences: Preferences,
    private val context: Context,
    private val firebaseLogging: FirebaseLogging,
    private val filter: PlacesFilters
) :
    AbsBasePresenter<SearchMvp.View>(), SearchMvp.Presenter, SearchMvp.ResultRequest {

    /**
     * Holds only the real categories, never the "all" tab, so a category at list index i is shown
     * at tab i + 1.
     */
    private val categories = arrayListOf<ApiCategory>()
    /**
     * Set by pageSelected and sent with each logged query; it stays "all" until a page whose title
     * matches a category is selected.
     */
    private var currentSlug = "all"
    /**
     * Parent of the coroutine started in onAttach, so cancelling it in onDetach stops a category
     * load that is still waiting on the network.
     */
    private val job = Job()
    /**
     * Part of every article index name (section + "_" + language); it is refreshed by loadLanguage
     * and by each createSearchFilter call.
     */
    private var language: String = "en"

    override fun onAttach(view: SearchMvp.View) {
        super.onAttach(view)
        // loadCategories suspends on API calls, so loadLanguage runs only after it returns; the
        // category titles do not depend on this field because they read the language from
        // preferences directly.
        GlobalScope.launch(Dispatchers.Main + job) {
            loadCategories()
            loadLanguage()
        }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onQuerySubmit(query: String?) {
        // A null query is ignored, so nothing is logged or broadcast.
        query?.let {
            firebaseLogging.logEvent("search", "articles", Bundle().apply {
                putString("query", query)
                putString("category_slug", currentSlug)
            }
            )
            getView()?.broadcastQuery(query)
        }
    }

    private fun loadLanguage(){
        language = preferences.getLanguage()
    }

    override fun onSearchClose() {
        getView()?.exit()
    }


    /**
     * A null slug stands for the "all" tab at position 0; a slug not found in categories changes
     * no title.
     */
    override fun onSearchResults(slug: String?, count: Int) {
        if (slug != null) {
            val category = categories.firstOrNull { it.slug == slug }
            if (category != null) {
                // The +1 skips the "all" tab, and a category with no translation for the current
                // language gets an empty title.
                getView()?.setTabTitle(categories.indexOf(category) + 1, category.getCurrentTranslation(preferences.getLanguage())?.title ?: "")
            }
        } else
            getView()?.setTabTitle(0, context.getString(R.string.tab_all))
    }

    suspend fun loadCategories() {
        var apiCategories: ApiCategories? = null

        // Any other section, or a detached view, leaves apiCategories null and adds nothing here,
        // so the method then exits the screen unless categories already holds entries.
        when (getView()?.section) {
            "articles" -> apiCategories = api.getUserGroups()
            "articles_tips" -> apiCategories = api.getTipsUserGroups()
            "articles_articles_tips" -> {
                // Fixed tabs for the combined search; campsites are only offered to logged in users
                val tipsTranslation = ApiCategorySearchLanguage(context.getString(R.string.tips), "articles_tips", null, null, null)
                val adventuresTranslation = ApiCategorySearchLanguage(context.getString(R.string.adventures), "articles", null, null, null)
                val routesTranslation = ApiCategorySearchLanguage(context.getString(R.string.nav_routes), "routes",null, null, null)
                val campingTranslation = ApiCategorySearchLanguage(context.getString(R.string.hint_campsites), "campings",null, null, null)
                val pitchesTranslation = ApiCategorySearchLanguage(context.getString(R.string.hint_pitches), "pitches",null, null, null)
                val tipsCategory = ApiCategory(0, "articles_tips", null, tipsTranslation, tipsTranslation, tipsTranslation)
                val adventuresCategory =
                    ApiCategory(0, "articles", null, adventuresTranslation, adventuresTranslation, adventuresTranslation)
                val routesCategory =
                    ApiCategory(0, "routes", null, routesTranslation, routesTranslation, routesTranslation)
                val campingCategory =
                    ApiCategory(0, "campings", null, campingTranslation, campingTranslation, campingTranslation)
                val pitchesCategory =
                    ApiCategory(0, "pitches", null, pitchesTranslation, pitchesTranslation, pitchesTranslation)
                // The tab order is fixed, so pitches is list index 4 and tab 5 when logged in, but
                // list index 3 and tab 4 otherwise.
                if(isAuthorised()) {
                    categories.addAll(
                        arrayListOf(
                            adventuresCategory,
                            tipsCategory,
                            routesCategory,
                            campingCategory,
                            pitchesCategory
                        )
                    )
                }
                else{
                    categories.addAll(
                        arrayListOf(
                            adventuresCategory,
                            tipsCategory,
                            routesCategory,
                            pitchesCategory
                        )
                    )
                }
            }
        }
        // API categories are appended after anything already in the list.
        apiCategories?.categories?.let { categories.addAll(it) }
        if(categories.isEmpty()){
            getView()?.exit()
            return
        }
        val categoryTitles = categories.map { it.getCurrentTranslation(preferences.getLanguage())?.title ?: ""}.toMutableList()
        val slugTitles = categories.map { it.slug }.toMutableList()
        // Both lists get the "all" entry at the front, which keeps titles and slugs aligned with
        // tab positions.
        categoryTitles.add(0, context.getString(R.string.tab_all))
        slugTitles.add(0, "all")
        getView()?.setup(categoryTitles, slugTitles)

        getView()?.category?.let {
            if(it.isNotEmpty()) {
                // The view's category is matched against translated titles; when no title matches,
                // indexOf gives -1 and the +1 selects tab 0, "all".
                getView()?.selectPage(categories.map { it2 -> it2.getCurrentTranslation(preferences.getLanguage())?.title }.indexOf(it) + 1)
                // The view-category event is logged only when the title really matched, unlike the
                // page selection above.
                categories.map { it2 -> it2.getCurrentTranslation(preferences.getLanguage())?.title }.indexOf(it).takeIf {
                    it > - 1
                }?.let { index ->
                    val category = categories[index]
                    firebaseLogging.logEvent("articles", "view_category", Bundle().apply {
                        putString("name", category.getCurrentTranslation(preferences.getLanguage())?.title)
                        putString("category_slug", category.slug)
                    })
                }
            }
        }
        // A saved query is put back into the view only when it is not empty.
        getView()?.query?.let {
            if(it.isNotEmpty())
                getView()?.setQuery(it)
        }
    }

    override fun pageSelected(categoryTitle: String) {
        // Matching is by translated title, so with duplicate titles the first category wins, and
        // the "all" tab's title matches none and resets the slug to "all".
        categories.map { it.getCurrentTranslation(preferences.getLanguage())?.title to it }.firstOrNull{
            it.first == categoryTitle
        }.let {
            currentSlug = it?.second?.slug ?: "all"
        }
    }

    override suspend fun onResultRequest(
        tabSlug: String?,
        query: String?,
        forceRefresh: Boolean
    ): List<Any> {
        when(getView()?.section){
            "articles_articles_tips" -> {
                // Only the combined section has route, campsite and pitch tabs; any other slug
                // here is taken as an article index name such as "articles" or "articles_tips".
                when(tabSlug){
                    "all" -> {
                        return searchAll(query, forceRefresh)
                    }
                    "routes" -> return searchRoutes(query, forceRefresh)
                    "campings" -> return searchCampings(query, forceRefresh)
                    "pitches" -> return searchPitches(query, forceRefresh)
                    else -> return searchArticlesOrTips(query, tabSlug, forceRefresh)
                }
            }
            else -> {
                // Every other section searches its own index, with the tab slug as a category
                // filter.
                return searchArticlesWithCategory(query, tabSlug, forceRefresh)
            }
        }
    }

    override fun hasMoreToSearch(tabSlug: String): Boolean {
        // The key is the searched index (section plus language) with the filter list's string
        // form, so "articles", slug "x" and "en" give "articles_en[category:x, available_translations:en]".
        if (getView()?.section == "articles_articles_tips") {
            // This section searches other indexes, as onResultRequest does, so their keys are read.
            val all = createSearchFilter("all")
            // The article key joins the keys of both article indexes, built with the same "all"
            // filter that searchAll uses for its two-index search.
            val articles = search.hasMoreToSearch("articles_$language$all" + "articles_tips_$language$all")
            val routes = search.hasMoreToSearch("routes", listOf())
            val campings = search.hasMoreToSearch("campings", filter.getAlgoliaFilterString(true, emptyList()))
            val pitches = search.hasMoreToSearch("pitches", filter.getAlgoliaFilterString(false, emptyList()))
            // "all" counts campsites only for logged-in users, as searchAll does; the other tabs
            // each report their own index.
            return when (tabSlug) {
                "all" -> articles || routes || (isAuthorised() && campings) || pitches
                "routes" -> routes
                "campings" -> campings
                "pitches" -> pitches
                else -> search.hasMoreToSearch(tabSlug + "_" + language + all)
            }
        }
        // For a plain section, tab "all" adds no category filter, so the key is section_language
        // followed by the translation filter alone.
        return search.hasMoreToSearch(getView()?.section + "_" + language + createSearchFilter(tabSlug))
    }



    suspend fun searchArticlesWithCategory(query: String?, category: String?, forceRefresh: Boolean): List<ApiArticle>{
        return search.searchArticles(getView()?.section + "_" + language, query ?: "", createSearchFilter(category), forceRefresh, preferences.getString("algoliaKeyArticles"))
    }

    /**
     * The searches run one after another and their results are concatenated in this order, so the
     * mixed list always begins with articles.
     */
    suspend fun searchAll(query: String?, forceRefresh: Boolean): List<Any>{
        val results = mutableListOf<Any>()

        val articlesList = search.searchArticles(arrayListOf("articles_$language", "articles_tips_$language"), query ?: "", createSearchFilter("all"), forceRefresh, preferences.getString("algoliaKeyArticles"))

        results.addAll(articlesList)
        results.addAll(searchRoutes(query, forceRefresh))
        // Campsites are searched only when an access token is stored, which matches the tab list
        // built in loadCategories.
        if(isAuthorised())
            results.addAll(searchCampings(query, forceRefresh))
        results.addAll(searchPitches(query, forceRefresh))
        return results
    }

    suspend fun searchArticlesOrTips(query: String?, articleType: String?, forceRefresh: Boolean): List<ApiArticle>{
        return search.searchArticles(articleType + "_" + language, query ?: "", createSearchFilter("all"), forceRefresh, preferences.getString("algoliaKeyArticles"))
    }

    suspend fun searchRoutes(query: String?, forceRefresh: Boolean): List<ApiSearchRoute>{
        return search.searchRoutes(query ?: "", forceRefresh = forceRefresh)
    }

    suspend fun searchCampings(query: String?, forceRefresh: Boolean): List<ApiSearchCamping>{
        return search.searchCampings(query ?: "", filter.getAlgoliaFilterString(true, emptyList()), forceRefresh)
    }

    suspend fun searchPitches(query: String?, forceRefresh: Boolean): List<ApiSearchPitch>{
        return search.searchPitches(query ?: "", filter.getAlgoliaFilterString(false, emptyList()), forceRefresh)
    }

    /**
     * The result is a list of field:value filter strings; for example, slug "x" with language "en"
     * gives ["category:x", "available_translations:en"].
     */
    private fun createSearchFilter(slug: String?): List<String>{
        val filter = mutableListOf<String>()
        // Only the exact slug "all" skips the category filter; a null slug is not "all", so it
        // yields "category:null".
        if(slug != "all")
            filter.add("category:$slug")
        // Building a filter also refreshes the shared language field, so later keys and index
        // names use the current preference.
        language = preferences.getLanguage()
        filter.add("available_translations:" + language)
        return filter
    }

    /**
     * Only the presence of the stored token is checked, not its value.
     */
    private fun isAuthorised(): Boolean{
        return preferences.has("keyAccessToken")
    }


}
