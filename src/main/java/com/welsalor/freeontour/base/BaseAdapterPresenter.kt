/*
 * Presenter side of a list adapter: supplies item count, types and ids, handles clicks and binds
 * each row.
 */
package com.welsalor.freeontour.base

interface BaseAdapterPresenter<PV> {
    fun onGetItemCount(): Int
    fun onGetItemType(position: Int) : Int
    fun onGetItemId(position: Int): Long
    fun onItemClick(id: Int, position: Int)
    fun onBindItem(presenterView: PV, position: Int)
}
