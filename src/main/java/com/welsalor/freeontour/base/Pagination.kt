/*
 * Keeps paging state per filter key: the next page to request, the total record count and whether
 * the last page was reached. Callers read getCurrentPage for the page to fetch, then pass the
 * response to handleApiMeta, which advances the page, stores the total and sets the end flag.
 * Filters beginning with articles, campings, partners, pitches or routes count pages from 0, all
 * others from 1.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.pagination.Paginate
import timber.log.Timber

open class Pagination : Paginate, Paginate.Network {
    private val currentPage = HashMap<String, Int>()
    private val numberOfRecords = HashMap<String, Int>()
    private val noMoreToLoad = HashMap<String, Boolean>()

    override fun getCurrentPage(filter: String, forceRefresh: Boolean): Int {
        if (forceRefresh) {
            resetPageStatus(filter)
            return if (isFilterFromAlgolia(filter)) 0 else 1
        }
        return currentPage[filter] ?: if (isFilterFromAlgolia(filter)) 0 else 1
    }

    override fun setCurrentPage(filter: String, pageNumber: Int) {
        currentPage[filter] = pageNumber
    }

    /**
     * currentPage and numberOfRecords are removed under the exact key, but the end flag is removed
     * under the key with every "[]" taken out.
     */
    override fun resetPageStatus(filter: String) {
        currentPage.remove(filter)
        numberOfRecords.remove(filter)
        noMoreToLoad.remove(filter.replace("[]", ""))
    }

    override fun setNumberOfRecords(filter: String, numberOfRecords: Int) {
        this.numberOfRecords[filter] = numberOfRecords
    }

    override fun getNumberOfRecords(filter: String): Int {
        return numberOfRecords[filter] ?: numberOfRecords[filter + "[]"] ?: 0
    }

    override fun setNoMoreToLoad(filter: String, noMoreToLoad: Boolean) {
        // "[]" is stripped, so "x[]" and "x" share one flag.
        this.noMoreToLoad[filter.replace("[]", "")] = noMoreToLoad
    }

    override fun hasMoreToLoad(filter: String): Boolean {
        return noMoreToLoad[filter.replace("[]", "")] != true
    }

    override fun handleApiMeta(filter: String, result: AbsBaseApi) {
        result.meta?.pagination?.let {
            log("ALGOLIA NO MORE TO LOAD;;;;   totalPages: ${it.totalPages}, currentPage: ${it.currentPage}, filter: $filter ")
            // Example: a first response for "routes" with currentPage 3 and totalPages 3 stores
            // page 0+1=1 and marks the filter finished, since 3 == 3.
            setCurrentPage(filter, getCurrentPage(filter, false) + 1)
            Timber.d("Hits: ${it.total.toInt()}")
            setNumberOfRecords(filter, it.total.toInt())
            setNoMoreToLoad(filter, it.totalPages == it.currentPage)
        }
    }

    private fun isFilterFromAlgolia(filter: String) =
            filter.startsWith("articles") || filter.startsWith("campings") || filter.startsWith("partners") || filter.startsWith(
                    "pitches"
            ) || filter.startsWith("routes")
}
