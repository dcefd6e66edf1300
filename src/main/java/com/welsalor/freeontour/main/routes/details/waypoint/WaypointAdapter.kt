/*
 * Shows a route's waypoints as a list whose item count, row types and binding all come from the
 * presenter. The adapter only inflates rows and passes each view holder back to the presenter,
 * which then calls the holder's setters. View type 1 gets a day row with dashes above and below,
 * and every other type gets a place row. Place rows fill a horizontal photo strip, a description
 * that can collapse or expand, and click handlers that report the bound position back to the
 * presenter.
 */
package com.welsalor.freeontour.main.routes.details.waypoint

import android.app.Activity
import android.graphics.Paint
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.utils.ArticlesDecor
import kotlinx.android.synthetic.main.item_route_day_compact.view.*
import kotlinx.android.synthetic.main.item_route_place_compact.view.*
import ru.whalemare.sheetmenu.extension.marginTop

/**
 * The activity may be null; it is only read in setDescription, for display metrics and a
 * dimension.
 */
class WaypointAdapter(
    val presenter: WaypointMvp.Presenter,
    private val activity: Activity?
) : RecyclerView.Adapter<WaypointAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindItem(holder, position)
    }

    /**
     * Any type other than 1, including 0 or an unknown value, is inflated as a place row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        1 -> DayViewHolder(inflate(R.layout.item_route_day_compact, parent))
        else -> PlaceViewHolder(inflate(R.layout.item_route_place_compact, parent))
    }

    override fun getItemCount() = presenter.onGetItemCount()

    override fun getItemViewType(position: Int) = presenter.onGetItemType(position)

    /**
     * Common holder type, so that onBindItem can receive one type and the presenter can treat it
     * as a DayItem or a PlaceItem.
     */
    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), WaypointMvp.BaseItem

    inner class DayViewHolder(view: View) : ViewHolder(view), WaypointMvp.DayItem {
        override fun setDay(text: String?) {
            itemView.text_route_compact_day?.text = text
        }

        override fun showTopDash(show: Boolean) {
            itemView.dash_route_top?.show(show)
        }

        override fun showBottomDash(show: Boolean) {
            itemView.dash_route_bottom?.show(show)
        }
    }

    inner class PlaceViewHolder(view: View) : ViewHolder(view), WaypointMvp.PlaceItem {
        private val MAX_LINES_DESCRIPTION = 2

        override fun setDistance(distance: String) {
            // An empty string sets the view to GONE, so it takes no space; otherwise the view
            // shows the text.
            itemView.text_route_edit_distance?.visibility = if (distance.isNotEmpty()) View.VISIBLE else View.GONE
            itemView.text_route_edit_distance?.text = distance
        }

        override fun setDuration(distance: String) {
            itemView.text_route_edit_duration?.visibility = if (distance.isNotEmpty()) View.VISIBLE else View.GONE
            itemView.text_route_edit_duration?.text = distance
        }

        override fun setPhotos(waypoint: ApiWaypoint) {
            if (waypoint.photos.isNotEmpty()) {
                itemView.recycler_route_edit_photos.visibility = View.VISIBLE
                itemView.recycler_route_edit_photos?.layoutManager =
                    LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                // The presenter must also implement WaypointMvp.SubPhotoPresenter, or this cast
                // throws ClassCastException.
                itemView.recycler_route_edit_photos?.adapter =
                    WaypointPhotoAdapter(this@WaypointAdapter.presenter as WaypointMvp.SubPhotoPresenter, waypoint)
                // Holders are reused, so the decorations from an earlier bind are removed first;
                // otherwise the spacing would build up on each rebind.
                while ((itemView.recycler_route_edit_photos?.itemDecorationCount ?: 0) > 0) {
                    itemView.recycler_route_edit_photos?.removeItemDecorationAt(0)
                }
                itemView.recycler_route_edit_photos?.addItemDecoration(
                    ArticlesDecor(itemView.context.resources.getDimensionPixelSize(R.dimen.space_default))
                )
            } else {
                itemView.recycler_route_edit_photos.visibility = View.GONE
            }
        }

        override fun setTitle(waypoint: ApiWaypoint, language: String?) {
            // The translated name is used when a translation exists and has a name; otherwise the
            // waypoint's own name is used.
            itemView.text_route_edit_title?.text = waypoint.getCurrentTranslation(language)?.name ?: waypoint.name
            itemView.text_route_edit_title?.visibility = View.VISIBLE
        }

        override fun setAddress(address: String?) {
            itemView.text_route_edit_location?.text = address
            itemView.text_route_edit_location?.visibility = View.VISIBLE
        }

        override fun setDescription(waypoint: ApiWaypoint, language: String?) {
            // Resets the collapsed state (maxLines, arrow rotation, shadow) that a reused holder
            // may still carry from an expanded row.
            collapseDescription()

            val description = waypoint.getCurrentTranslation(language)?.description ?: waypoint.description

            val paint = Paint()
            val metrics = DisplayMetrics()

            val text = description?.fromHtml()?.trim() ?: ""
            paint.textSize = itemView.text_route_edit_description.textSize
            var textWidth = paint.measureText(text, 0, text.length)
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            // The available width is half the screen's pixel width. For example, a 1080 px screen
            // gives 540, and with space_default at 16 px the divisor is 540 − 48 = 492, so text
            // measuring 1500 px gives about 3.05 lines.
            val screenWidth = metrics.widthPixels / 2
            val spaceDefault = activity?.resources?.getDimension(R.dimen.space_default)?.toInt() ?: 0
            // Rough line count of the text within the available width
            textWidth /= (screenWidth - 3 * spaceDefault)
            // Text over two estimated lines, or text with a line break (which the width estimate
            // ignores), gets the expand arrow and the shadow. Tapping the text, the arrow or the
            // shadow all toggle it.
            if (textWidth > MAX_LINES_DESCRIPTION || text.contains("\n")) {
                itemView.text_route_place_compact_shadow.show(true)
                itemView.text_route_place_compact_description_expand.show(true)
                itemView.text_route_edit_description?.setOnClickListener { expand() }
                itemView.text_route_place_compact_description_expand?.setOnClickListener { expand() }
                itemView.text_route_place_compact_shadow?.setOnClickListener { expand() }
                itemView.text_route_edit_description.text = text
                itemView.text_route_edit_description.show(true)
            } else if (text.isNotEmpty()) {
                itemView.text_route_edit_description?.setOnClickListener(null)
                itemView.text_route_edit_description?.isClickable = false
                itemView.text_route_edit_description.text = text
                itemView.text_route_edit_description.show(true)
                itemView.text_route_place_compact_shadow.show(false)
                itemView.text_route_place_compact_description_expand.show(false)
                itemView.space.show(true)
            } else {
                itemView.text_route_edit_description.show(false)
                itemView.text_route_place_compact_shadow.show(false)
                itemView.text_route_place_compact_description_expand.show(false)
            }
        }

        internal fun expand() {
            // The state is read from maxLines. Exactly MAX_LINES_DESCRIPTION means collapsed, and
            // any other value is treated as expanded.
            if (itemView.text_route_edit_description?.maxLines == MAX_LINES_DESCRIPTION) {
                expandDescription()
            } else {
                collapseDescription()
            }
        }

        private fun expandDescription() {
            itemView.text_route_place_compact_shadow?.show(false)
            // Turns the arrow 180 degrees to show the expanded state, and collapseDescription sets
            // it back to 0.
            itemView.text_route_place_compact_description_expand.rotation = 180F
            itemView.text_route_edit_description?.maxLines = Int.MAX_VALUE
        }

        private fun collapseDescription() {
            itemView.text_route_place_compact_shadow.show(true)
            itemView.text_route_place_compact_description_expand.rotation = 0F
            itemView.text_route_edit_description?.maxLines = MAX_LINES_DESCRIPTION
        }

        /**
         * The position and header offset are captured when the row is bound, and each bind
         * replaces the old listener, so the values stay current for a reused holder.
         */
        override fun setOnClickListener(
            position: Int,
            headerOffset: Int
        ) {
            itemView.image_route_edit_more?.setOnClickListener {
                presenter.onItemClick(position, headerOffset)
            }
        }

        override fun setItemOnClickListener(
            position: Int,
            headerOffset: Int
        ) {
            itemView.setOnClickListener {
                presenter.onFullItemClick(position, headerOffset)
            }
        }

        override fun setIcon(drawableId: Int) {
            itemView.image_route_edit_type?.setImageResource(drawableId)
        }

        override fun showTopDivider(show: Boolean) {
            // The top margin is 24 when the divider shows and 16 when it doesn't, set through the
            // sheetmenu marginTop extension.
            itemView.holder?.marginTop(if (show) 24 else 16)
            itemView.divider_route_compact_top?.show(show)
        }

        override fun showBottomDivider(show: Boolean) {
            itemView.divider_route_compact_bottom?.show(show)
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only so the row gets its layout params.
     */
    private fun inflate(
        @LayoutRes id: Int,
        parent: ViewGroup
    ) = LayoutInflater.from(parent.context).inflate(
        id, parent, false
    )
}
