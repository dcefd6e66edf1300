/*
 * Passive RecyclerView adapter for route search results that leaves every data decision to the
 * presenter. Item count, view type per position, binding and clicks all go through the presenter.
 * Type 1 rows use the load-more layout. Every other type gets a route row whose ViewHolder
 * implements Item, so the presenter fills the row through its setters instead of the adapter
 * reading model objects.
 */
package com.welsalor.freeontour.main.routes.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.glide.GlideApp
import kotlinx.android.synthetic.main.item_route_search.view.*

class RouteResultAdapter(private val presenter: RouteResultMvp.Presenter) : RecyclerView.Adapter<RouteResultAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // View type 1 is the "load more" row, which has nothing to bind
        if (getItemViewType(position) != 1) presenter.onBindItem(holder, position)
    }

    // Only route rows get a click listener. The listen callback's position and type are handed
    // unchanged to onItemClick.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        1 -> ViewHolder(inflate(R.layout.item_load_more, parent))
        else -> ViewHolder(inflate(R.layout.item_route_search, parent)).listen { position, type -> presenter.onItemClick(position, type) }
    }

    override fun getItemCount(): Int = presenter.onGetItemCount()

    // Creation and binding both rely on the presenter returning 1 for the load-more row and
    // something else for route rows.
    override fun getItemViewType(position: Int): Int = presenter.onGetItemType(position)

    // attachToRoot is false because RecyclerView attaches the row itself.
    private fun inflate(layoutId: Int, parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), RouteResultMvp.Item {

        override fun setResultCount(count: String?) {
            itemView.text_route_count.text = count
            // A null count also hides the label, so recycled rows never show a stale count.
            itemView.text_route_count.show(count != null)
        }

        override fun setPhoto(url: GlideUrl?) {
            when (url) {
                // Clearing first cancels any pending load for this recycled view, so an earlier
                // row's photo cannot arrive after the placeholder colour is set.
                null -> {
                    GlideApp.with(itemView).clear(itemView.image_route)
                    itemView.image_route.setImageResource(R.color.primaryDark)
                }
                else -> GlideApp.with(itemView).asBitmap().load(url).into(itemView.image_route)
            }
        }

        override fun setDetails(distance: String, days: String, author: String?) {
            itemView.text_route_distance.text = distance
            itemView.text_route_days.text = days
            itemView.text_route_author.text = author
        }

        override fun setTitle(title: String?) {
            itemView.text_route_title.text = title
        }
    }
}
