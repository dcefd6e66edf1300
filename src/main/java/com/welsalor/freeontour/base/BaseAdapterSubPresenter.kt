/*
 * Counterpart for nested rows inside one item: each call receives the parent item untyped as Any?
 * plus a position within it.
 */
package com.welsalor.freeontour.base

interface BaseAdapterSubPresenter<PV> {

    fun onGetSubItemType(item: Any?, subPosition: Int) : Int
    fun onGetItemSubCount(item : Any?): Int
    fun onGetSubItemId(item: Any?, subPosition: Int): Long
    fun onSubItemClick(item: Any?, subPosition: Int, subItemType : Int)
    fun onBindSubItem(subItem: Any?, presenterView: PV, subPosition: Int)
}
