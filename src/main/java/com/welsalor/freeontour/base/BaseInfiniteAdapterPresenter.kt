/*
 * Adds paging to an adapter presenter; binding the load-more row is optional and does nothing by
 * default.
 */
package com.welsalor.freeontour.base

interface BaseInfiniteAdapterPresenter<PV, LMI> : BaseAdapterPresenter<PV> {
    fun onLoadMore()
    fun hasMoreToLoad(): Boolean
    fun onBindLoadMoreItem(presenterView: LMI, position: Int) {}
}
