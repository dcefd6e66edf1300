/*
 * RecyclerView adapter that holds no data of its own: the presenter supplies the item count, binds
 * each row and receives its clicks. Each ViewHolder is passed to the presenter as a
 * WaypointResultMvp.Item, and the presenter fills the row through its setters. A tap on a row goes
 * to onItemClick through the listen extension, while the plus button calls onAdd with the position
 * the presenter gave when it bound that row.
 */
package com.welsalor.freeontour.main.routes.waypoint.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.extensions.show
import kotlinx.android.synthetic.main.item_waypoint_search.view.*

internal class WaypointResultAdapter(
    private val presenter: WaypointResultMvp.Presenter
) : RecyclerView.Adapter<WaypointResultAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = presenter.onBindItem(holder, position)

    override fun getItemCount(): Int = presenter.onGetItemCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflate(R.layout.item_waypoint_search, parent)
        // The listen extension hands each click to the presenter with the row's position and type.
        return ViewHolder(view).listen { position, type -> presenter.onItemClick(position, type) }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), WaypointResultMvp.Item {

        override fun setSection(title: String, show: Boolean) {
            itemView.text_waypoint_search_section.text = title
            itemView.text_waypoint_search_section.show(show)
        }

        override fun setTitle(title: String?) {
            itemView.text_waypoint_search_title.text = title
        }

        /**
         * The view is shown only for a non-null description; an empty string still counts as
         * present.
         */
        override fun setDescription(description: String?) {
            itemView.text_waypoint_search_description.text = description
            itemView.text_waypoint_search_description.show(description != null)
        }

        override fun setIcon(drawableId: Int) = itemView.image_waypoint_search_type.setImageResource(drawableId)

        override fun showTopDivider(show: Boolean) {
            itemView.divider_route_waypoint_search_top?.show(show)
        }

        override fun showBottomDivider(show: Boolean) {
            itemView.divider_route_waypoint_search_bottom?.show(show)
        }

        /**
         * The listener keeps the position it was bound with, so it stays right only until the row
         * is rebound; onAdd then reads the presenter's list at that index.
         */
        override fun setPlusClickListener(position: Int) {
            itemView.button_waypoint_search_add.setOnClickListener { presenter.onAdd(position) }
        }
    }

    // attachToRoot is false because RecyclerView adds the view itself; parent still supplies the
    // layout params.
    private fun inflate(@LayoutRes layoutId: Int, parent: ViewGroup) =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
}
