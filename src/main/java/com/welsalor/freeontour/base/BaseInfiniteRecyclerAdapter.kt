/*
 * Recycler adapter for paged lists that delegates counts, view types and binding to its presenter.
 * It creates a load-more row for the ITEM_TYPE_LOAD_MORE type. The presenter decides where that
 * row appears through onGetItemType, and the adapter only routes by the returned type. Holders of
 * every type get a click listener that reports to presenter.onItemClick.
 */
package com.welsalor.freeontour.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.inflateChild
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.utils.ITEM_TYPE_LOAD_MORE

abstract class BaseInfiniteRecyclerAdapter<I, LMI,
        P : BaseInfiniteAdapterPresenter<in I, in LMI>>
(private val presenter: P) : BaseRecyclerAdapter<I, P>(presenter), BaseInfiniteAdapter {

    abstract override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun getItemCount(): Int {
        return presenter.onGetItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return presenter.onGetItemType(position)
    }

    // View type 1 is the load-more row
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != ITEM_TYPE_LOAD_MORE) presenter.onBindItem(holder as I, position)
        else if (getItemViewType(position) == ITEM_TYPE_LOAD_MORE) presenter.onBindLoadMoreItem(holder as LMI, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_TYPE_LOAD_MORE) {
            // onItemClick receives the listener's position first and the row's view type second,
            // for both branches.
            getLoadMoreViewHolder(parent, viewType).listen { position, itemViewType ->
                presenter.onItemClick(position, itemViewType)
            }
        } else {
            getItemViewHolder(parent, viewType).listen { position, itemViewType ->
                presenter.onItemClick(position, itemViewType)
            }
        }
    }

    /**
     * Default load-more row, inflated from item_load_more into a plain BaseViewHolder; subclasses
     * may override it for a custom row.
     */
    override fun getLoadMoreViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(parent.inflateChild(R.layout.item_load_more))
    }

}
