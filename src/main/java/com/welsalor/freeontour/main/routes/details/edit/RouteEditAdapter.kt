/*
 * Shows a route's day headers and places in a RecyclerView, leaving item count, view type and
 * binding to the presenter, which fills each holder through the RouteEditMvp item interfaces. View
 * type 0 gets a DayViewHolder and any other type gets a PlaceViewHolder. Drag handles start an
 * ItemTouchHelper drag, onItemMove asks the presenter to swap before animating, and onClearView
 * reports the end of the reorder. setTouchHelper must be called before any handle is touched, and
 * toggleEdit flips edit mode and rebinds every row so the mode-dependent controls follow.
 */
package com.welsalor.freeontour.main.routes.details.edit

import android.app.Activity
import android.graphics.Paint
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.network.model.ApiPhoto
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.utils.ArticlesDecor
import com.welsalor.freeontour.utils.ItemTouchHelperAdapter
import kotlinx.android.synthetic.main.item_route_day_edit.view.*
import kotlinx.android.synthetic.main.item_route_place_compact.view.*

class RouteEditAdapter(private val presenter: RouteEditMvp.Presenter, private var isEditMode: Boolean, private val activity: Activity?)
    : RecyclerView.Adapter<RouteEditAdapter.ViewHolder>(), ItemTouchHelperAdapter {
    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), RouteEditMvp.BaseItem

    inner class PlaceViewHolder(view: View) : ViewHolder(view), RouteEditMvp.PlaceItem {

        /**
         * Number of description lines shown while collapsed; comparing maxLines against it is how
         * the holder tells collapsed from expanded.
         */
        private val MAX_LINES_DESCRIPTION = 2

        override fun setPhotos(position: Int, photos: List<ApiPhoto>) {
            // The presenter must also implement SubPresenter or this cast throws; the row position
            // is handed over so photo events can be tied to this waypoint.
            itemView.recycler_route_edit_photos?.adapter = RouteEditPhotoAdapter(presenter as RouteEditMvp.SubPresenter, position, photos)
            itemView.recycler_route_edit_photos.show(photos.isNotEmpty())
        }

        init {
            itemView.recycler_route_edit_photos.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            val offset = itemView.resources.getDimensionPixelSize(R.dimen.space_default)
            itemView.recycler_route_edit_photos.addItemDecoration(ArticlesDecor(offset))
            // The drag starts on finger down rather than after a long press, so the handle reacts
            // at once.
            itemView.image_route_edit_reorder?.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(this)
                }
                // Returning false leaves the touch unconsumed, so normal view handling still gets
                // the event.
                false
            }
            itemView.image_route_edit_more?.setOnClickListener {
                // adapterPosition is read at click time, so it stays correct after drag moves;
                // false marks a place, while day headers pass true.
                presenter.onWaypointMore(false, adapterPosition)
            }
        }

        override fun setIcon(resId: Int) {
            itemView.image_route_edit_type?.setImageResource(resId)
        }

        override fun setTitle(waypoint: ApiWaypoint, language: String?) {
            // Uses the translated name for the given language, falling back to the waypoint's own
            // name when there is no translation or its name is null.
            val name = waypoint.getCurrentTranslation(language)?.name ?: waypoint.name
            itemView.text_route_edit_title?.text = name

            itemView.text_route_edit_title.visibility = View.VISIBLE
        }

        override fun setLocation(location: String) {
            itemView.text_route_edit_location?.text = location

            itemView.text_route_edit_location.visibility = View.VISIBLE
        }

        override fun hideLocation() {
            itemView.text_route_edit_location.visibility = View.GONE
        }

        override fun setDescription(waypoint: ApiWaypoint, allExpanded: Boolean, language: String?) {
            // Resets a recycled holder to the collapsed state first, so it never keeps another
            // item's expansion; the allExpanded flag then decides whether it ends up expanded.
            collapseDescription()
            if (itemView.text_route_edit_description?.maxLines == MAX_LINES_DESCRIPTION) {
                // collapseDescription has just set maxLines to the collapsed value, so allExpanded
                // alone decides the starting state here.
                if (allExpanded) {
                    expandDescription()
                } else {
                    collapseDescription()
                }
            }
            val description = waypoint.getCurrentTranslation(language)?.description ?: waypoint.description
            // The text is measured as a single unwrapped line with a Paint at the view's text
            // size, then compared against the screen width minus a default spacing on each side.
            val staticLayout = Paint()
            val display = DisplayMetrics()
            // A null description becomes an empty string, which lands in the final branch and
            // hides all description views.
            val str = description?.fromHtml()?.trim() ?: ""
            staticLayout.textSize = itemView.text_route_edit_description.textSize.toFloat()
            val lineWidth = staticLayout.measureText(str, 0, str.length)
            activity?.windowManager?.defaultDisplay?.getMetrics(display)
            // Example: a 1500 px line on a 1080 px screen with 16 px spacing gives 1500 / 1048 ≈
            // 1.43, not above 2, so it is long only if it contains a newline. With a null activity
            // the width is 0, so any non-empty text divides to infinity and counts as long.
            val width = display.widthPixels - 2 * (activity?.resources?.getDimension(R.dimen.space_default)?.toInt() ?: 0)
            // Text wider than the collapsed line count, or multi-line text, gets the expand control
            val isLong = lineWidth / width > MAX_LINES_DESCRIPTION || str.contains("\n")

            if (isLong) {
                // The fade shadow is hidden when everything starts expanded.
                itemView.text_route_place_compact_shadow.show(!allExpanded)
                itemView.text_route_place_compact_description_expand.show(true)

                // The text, the arrow and the shadow all run the same toggle, so a tap on any of
                // them expands or collapses.
                itemView.text_route_edit_description?.setOnClickListener { expand() }
                itemView.text_route_place_compact_description_expand?.setOnClickListener { expand() }
                itemView.text_route_place_compact_shadow?.setOnClickListener { expand() }

                itemView.text_route_edit_description.text = str
                itemView.text_route_edit_description.show(true)
            } else if (str.isNotEmpty()) {
                // Clears the listener and clickability a recycled long-description holder may
                // still carry.
                itemView.text_route_edit_description?.setOnClickListener(null)
                itemView.text_route_edit_description?.isClickable = false
                itemView.text_route_edit_description.text = str
                itemView.text_route_edit_description.show(true)
                itemView.text_route_place_compact_shadow.show(false)
                itemView.text_route_place_compact_description_expand.show(false)
                itemView.space.show(true)
            } else {
                itemView.text_route_edit_description.show(false)
                itemView.text_route_place_compact_shadow.show(false)
                itemView.text_route_place_compact_description_expand.show(false)
            }
            // Set on every bind, so the rebind from toggleEdit shows or hides the handle.
            if (isEditMode) {
                itemView.image_route_edit_reorder.visibility = View.VISIBLE
            } else {
                itemView.image_route_edit_reorder.visibility = View.GONE
            }
        }

        private fun expandDescription() {
            itemView.text_route_place_compact_shadow?.show(false)
            // The arrow turns 180 degrees to point the other way while expanded.
            itemView.text_route_place_compact_description_expand.rotation = 180f
            itemView.text_route_edit_description?.maxLines = Integer.MAX_VALUE
        }

        private fun collapseDescription() {
            itemView.text_route_place_compact_shadow.show(true)
            itemView.text_route_place_compact_description_expand.rotation = 0f
            itemView.text_route_edit_description?.maxLines = MAX_LINES_DESCRIPTION
        }

        fun expand() {
            // Toggles by the current maxLines: collapsed becomes expanded, anything else
            // collapses.
            if (itemView.text_route_edit_description?.maxLines == MAX_LINES_DESCRIPTION) {
                expandDescription()
            } else {
                collapseDescription()
            }
        }

        override fun setItemOnClickListener(position: Int, headerOffset: Int) {
            // The position and offset are captured at bind time and stay fixed until the next
            // bind.
            itemView.setOnClickListener { presenter.onItemClick(position, headerOffset) }
        }

        override fun setDistance(text: String?) {
            itemView.text_route_edit_distance?.text = text
            itemView.text_route_edit_distance?.show(!text.isNullOrEmpty())
        }

        override fun setDuration(text: String?) {
            itemView.text_route_edit_duration?.text = text
            itemView.text_route_edit_duration?.show(!text.isNullOrEmpty())
        }
    }

    // Day header row; its menu tells the presenter the item is a day by passing true.
    inner class DayViewHolder(view: View) : ViewHolder(view), RouteEditMvp.DayItem {
        init {
            itemView.image_route_edit_day_reorder?.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(this)
                }
                false
            }
            itemView.image_route_edit_day_more?.setOnClickListener {
                presenter.onWaypointMore(true, adapterPosition)
            }
        }

        override fun setDay(text: String) {
            itemView.text_route_edit_day?.text = text
            // The day's menu and drag handle are available only in edit mode.
            if (isEditMode) {
                itemView.image_route_edit_day_more.visibility = View.VISIBLE
                itemView.image_route_edit_day_reorder.visibility = View.VISIBLE
            } else {
                itemView.image_route_edit_day_more.visibility = View.GONE
                itemView.image_route_edit_day_reorder.visibility = View.GONE
            }
        }
    }

    // Touching a drag handle before setTouchHelper has run throws, because this property is still
    // uninitialized.
    private lateinit var touchHelper: ItemTouchHelper

    fun setTouchHelper(touchHelper: ItemTouchHelper) {
        this.touchHelper = touchHelper
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // View type 0 is a day header, anything else is a place
        return when (viewType) {
            // Every holder also gets a listener through listen that forwards position and item
            // type to the presenter's onItemClick.
            0 -> DayViewHolder(inflate(R.layout.item_route_day_edit, parent))
            else -> PlaceViewHolder(inflate(R.layout.item_route_place_compact, parent))
        }.listen { position: Int, itemType: Int -> presenter.onItemClick(position, itemType) }
    }

    override fun getItemCount(): Int = presenter.onGetItemCount()

    override fun getItemViewType(position: Int): Int = presenter.onGetItemType(position)

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // The presenter's data is swapped first, and the row is animated only if that swap
        // succeeded; the returned flag tells the touch helper whether the move happened.
        val success = presenter.swapItems(fromPosition, toPosition)
        if (success) notifyItemMoved(fromPosition, toPosition)
        return success
    }

    override fun onClearView() {
        // Runs once the drag ends, so the presenter can act on the final order instead of on each
        // intermediate swap.
        presenter.onReorderEnd()
    }

    private fun inflate(layoutId: Int, parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    fun toggleEdit() {
        isEditMode = !isEditMode
        // A full refresh rebinds every row so each handle and menu picks up the new mode.
        notifyDataSetChanged()
    }
}
