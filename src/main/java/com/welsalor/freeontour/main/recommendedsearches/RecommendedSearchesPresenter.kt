/*
 * Loads recommended search suggestions for the attached view, keeps them in one list and serves
 * that list to a list adapter by position. Attaching the view starts a main-thread coroutine that
 * reads the saved language, picks one or two suggestion queries from the view's slug and drops
 * items with no text in that language. The result is appended to data and handed to the view. A
 * tap forwards the shown term to the hosting activity and logs an analytics event with the item's
 * id.
 */
package com.welsalor.freeontour.main.recommendedsearches

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiSearchSuggestion
import com.welsalor.freeontour.system.Preferences
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RecommendedSearchesPresenter(private val search: SearchManager, private val preferences: Preferences) :
        AbsBasePresenter<RecommendedSearchesMvp.View>(), RecommendedSearchesMvp.Presenter {

    /**
     * Every coroutine launched here uses this job as its parent, so cancelling it cancels all
     * pending loads at once.
     */
    private val job: CompletableJob = Job()
    /**
     * Stays "en" until the first load replaces it. filterEmpty and getItem both read it to pick
     * the translation.
     */
    private var language = "en"
    /**
     * New results are appended to this list, never swapped in. Every adapter callback indexes into
     * it by position.
     */
    private var data: MutableList<ApiSearchSuggestion> = mutableListOf()

    private var isLoading = false

    override fun onAttach(view: RecommendedSearchesMvp.View) {
        super.onAttach(view)
        getRecommendedSearches()
    }

    override fun getRecommendedSearches() {
        GlobalScope.launch(Dispatchers.Main + job) {
            // Must run before getSearchSuggestions, because filterEmpty reads language while it
            // filters.
            language = preferences.getLanguage()
            data.addAll(getSearchSuggestions())
            view?.setupRecommendedSearches(data)
        }
    }

    /**
     * Expects the view to be a Fragment whose activity implements RecommendedSearches; the term is
     * handed on unchanged.
     */
    override fun onRecommendedSearch(term: String) {
        ((view as Fragment).activity as RecommendedSearchesMvp.RecommendedSearches).onRecommendedSearch(term)
    }

    override fun shouldLoadNextPage(): Boolean = false

    override fun onBindItem(presenterView: RecommendedSearchesMvp.Item, position: Int) {
        presenterView.setSearchTerm(getItem(position))
    }

    /**
     * Every row reports id 0 and view type 0, so rows differ only by position.
     */
    override fun onGetItemId(position: Int): Long = 0

    override fun onGetItemType(position: Int) = 0

    override fun onGetItemCount() = data.size

    /**
     * Name and id come from the same position, so the logged id always matches the term the user
     * tapped.
     */
    override fun onItemClick(position: Int, itemType: Int) {
        val value = getItem(position)

        onRecommendedSearch(value)
        logRecommendedSearch(data[position].id, value)
    }

    /**
     * Falls back to "" when the item has no text in the current language. For example, with
     * language "de" and only an English text, the row shows an empty string.
     */
    private fun getItem(position: Int): String {
        return data[position].getCurrentTranslation(language)?.value ?: ""
    }

    /**
     * Shows the loading state, appends any new suggestions, then refreshes the view again to clear
     * that state.
     */
    override fun loadNextPage() {
        GlobalScope.launch(Dispatchers.Main + job) {
            isLoading = true
            view?.notifyDataSetChanged()
            val suggestions = getSearchSuggestions()
            if (suggestions.isNotEmpty()) {
                data.addAll(suggestions)
            }
            isLoading = false
            view?.notifyDataSetChanged()
        }
    }

    /**
     * Slug "all" runs two queries and returns experiences before tips. The slugs articles_tips,
     * articles, routes, campings and pitches each run one query with their own target. Any other
     * slug, or no view, returns an empty list without a network call.
     */
    private suspend fun getSearchSuggestions(): List<ApiSearchSuggestion> {
        val allSuggestions = mutableListOf<ApiSearchSuggestion>()

        if (view?.getSlug() == "all") {
            val articleSearchArticles =
                search.recommendedSearches(
                    arrayListOf("search_suggestions"),
                    listOf(" target:articles_experiences"),
                    false
                )

            val articleSearchTips =
                search.recommendedSearches(
                    arrayListOf("search_suggestions"),
                    listOf(" target:articles_tips"),
                    false
                )

            val tmpArticleSearchArticles = filterEmpty(articleSearchArticles)
            val tmpArticleSearchTips = filterEmpty(articleSearchTips)

            allSuggestions.addAll(tmpArticleSearchArticles)
            allSuggestions.addAll(tmpArticleSearchTips)

            return allSuggestions
        }

        if (view?.getSlug() == "articles_tips") {
            val articleSearch =
                search.recommendedSearches(
                    arrayListOf("search_suggestions"),
                    listOf(" target:articles_tips"),
                    false
                )
            allSuggestions.addAll(filterEmpty(articleSearch))
            return allSuggestions
        }

        if (view?.getSlug() == "articles") {
            val articleSearch =
                search.recommendedSearches(
                    arrayListOf("search_suggestions"),
                    listOf(" target:articles_experiences"),
                    false
                )
            allSuggestions.addAll(filterEmpty(articleSearch))
            return allSuggestions
        }

        if (view?.getSlug() == "routes") {
            val routeSearchForOverview =
                search.recommendedSearches(
                    arrayListOf("search_suggestions"),
                    listOf(" target:routes"),
                    false
                )
            allSuggestions.addAll(filterEmpty(routeSearchForOverview))
            return allSuggestions
        }

        if (view?.getSlug() == "campings") {
            val routeSearchForOverview =
                search.recommendedSearches(
                    arrayListOf("search_suggestions"),
                    listOf(" target:campings"),
                    false
                )
            allSuggestions.addAll(filterEmpty(routeSearchForOverview))
            return allSuggestions
        }

        if (view?.getSlug() == "pitches") {
            val routeSearchForOverview =
                search.recommendedSearches(
                    arrayListOf("search_suggestions"),
                    listOf(" target:pitches"),
                    false
                )
            allSuggestions.addAll(filterEmpty(routeSearchForOverview))
            return allSuggestions
        }

        return allSuggestions
    }

    // Keeps the suggestions only when the current language is a supported one and the item has text in it
    private fun filterEmpty(searchSuggestions: List<ApiSearchSuggestion>): List<ApiSearchSuggestion> {
        val filtered = mutableListOf<ApiSearchSuggestion>()

        searchSuggestions.forEach {
            // Items without text in the current language are skipped; the rest pass only when the
            // language is supported.
            if (it.getCurrentTranslation(language)?.value.isNullOrEmpty()) return@forEach
            // Languages other than nl, en and de fall through this when without adding the item,
            // so they yield an empty result.
            when (language) {
                "nl" -> filtered.add(it)
                "en" -> filtered.add(it)
                "de" -> filtered.add(it)
            }
        }

        return filtered
    }

    /**
     * Sends the suggestion id under "object_id" and the shown term under "value". It needs a view
     * with a context at call time.
     */
    override fun logRecommendedSearch(id: Long, value: String) {
        val bundle = Bundle()
        bundle.putLong("object_id", id)
        bundle.putString("value", value)

        val analytics = FirebaseAnalytics.getInstance(view?.context()!!)
        analytics.logEvent("article_search_select_suggestion", bundle)
    }
}
