/*
 * Base RecyclerView adapter that hands item counts, view types, binding and clicks to its
 * presenter, so subclasses only build view holders.
 */
package com.welsalor.freeontour.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.extensions.listen

/**
 * The base adapter.
 *
 * @param P The Type of Presenter
 * @property presenter The presenter
 */
abstract class BaseRecyclerAdapter<I, P : BaseAdapterPresenter<in I>>(private val presenter: P) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = presenter.onBindItem(holder as I, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each click reports the position and view type to presenter.onItemClick.
        return getItemViewHolder(parent, viewType).listen { pos, type ->
            presenter.onItemClick(pos, type)
        }
    }

    override fun getItemCount() = presenter.onGetItemCount()

    override fun getItemViewType(position: Int): Int = presenter.onGetItemType(position)

    abstract fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
}
