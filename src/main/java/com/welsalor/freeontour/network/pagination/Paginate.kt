/*
 * Declares the paging contracts: a presenter that decides when to fetch another page, a network
 * side that keeps the page number, record count and end-of-data flag per filter string, and a hook
 * that feeds an API result's metadata into that state.
 */
package com.welsalor.freeontour.network.pagination

import com.welsalor.freeontour.base.AbsBaseApi

interface Paginate {

    interface Presenter {
        fun shouldLoadNextPage() : Boolean
        fun loadNextPage()
    }

    /**
     * Every call takes the filter, so paging state can be kept per filter value.
     */
    interface Network {
        fun hasMoreToLoad(filter: String) : Boolean
        fun setNoMoreToLoad(filter: String, noMoreToLoad: Boolean)
        fun setNumberOfRecords(filter: String, numberOfRecords: Int)
        fun getNumberOfRecords(filter: String) : Int
        fun getCurrentPage(filter: String, forceRefresh: Boolean) : Int
        fun setCurrentPage(filter: String, pageNumber: Int)

        fun resetPageStatus(filter: String)
    }

    fun handleApiMeta(filter: String, result: AbsBaseApi)

}
