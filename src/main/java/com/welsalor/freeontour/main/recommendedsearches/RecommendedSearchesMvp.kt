/*
 * Defines the contract between the recommended searches screen, its presenter and its rows. The
 * presenter also drives adapter binding and pagination, the view exposes progress, the tab slug
 * and list refreshes, and each row accepts a term.
 */
package com.welsalor.freeontour.main.recommendedsearches

import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiSearchSuggestion
import com.welsalor.freeontour.network.pagination.Paginate
import com.welsalor.freeontour.utils.Progressable

interface RecommendedSearchesMvp {

    interface Presenter: BasePresenter<View>, BaseAdapterPresenter<Item>, Paginate.Presenter {
        fun getRecommendedSearches()
        fun onRecommendedSearch(term: String)
        fun logRecommendedSearch(id: Long, value: String)
    }

    interface View: BaseView, Progressable {
        fun setupRecommendedSearches(searches: List<ApiSearchSuggestion>)
        fun getSlug(): String
        fun notifyDataSetChanged()
    }

    interface Item {
        fun setSearchTerm(term: String)
    }

    /**
     * A separate callback for handing on a chosen term, with the same signature as the presenter's
     * onRecommendedSearch.
     */
    interface RecommendedSearches {
        fun onRecommendedSearch(term: String)
    }
}
