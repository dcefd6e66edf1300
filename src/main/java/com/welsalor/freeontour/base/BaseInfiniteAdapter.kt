/*
 * Supplies the view holder used for the load-more row of a paged list.
 */
package com.welsalor.freeontour.base

import android.view.ViewGroup

interface BaseInfiniteAdapter {
    fun getLoadMoreViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder?
}
