/*
 * Defines the contract of the search screen. The view exposes the inputs taken from the intent and
 * its tab and pager operations, the presenter receives user and result events, and ResultRequest
 * is the suspending source that result pages load data from.
 */
package com.welsalor.freeontour.main.search

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface SearchMvp {

    interface View : BaseView {
        fun setup(titles: List<String>, slugs: List<String>)
        fun selectPage(position: Int)
        fun broadcastQuery(query: String)
        fun setTabTitle(position: Int, title: String)
        fun setQuery(query: String?)
        val query: String?
        val category: String
        val section: String
        val toolbarTitle: String
        fun hasSearch(): Boolean
    }

    interface Presenter : BasePresenter<View> {
        fun pageSelected(categoryTitle: String)
        fun onQuerySubmit(query: String?)
        fun onSearchClose()
        fun onSearchResults(slug: String?, count: Int)
    }

    interface ResultRequest {
        suspend fun onResultRequest(tabSlug: String?, query: String?, forceRefresh: Boolean): List<Any>
        fun hasMoreToSearch(tabSlug: String): Boolean
    }
}
