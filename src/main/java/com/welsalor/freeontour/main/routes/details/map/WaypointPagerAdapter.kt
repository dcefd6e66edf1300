/*
 * Builds the ViewPager pages for a route's waypoints, one inflated view per waypoint. Each page
 * shows a title, an address, a type icon and a description, plus the distance and duration to an
 * earlier waypoint, a navigate button and a horizontal photo list backed by RoutePhotoAdapter. The
 * adapter can collapse to the single current waypoint and expand again. destroyOtherViews swaps in
 * a one-item list and remembers the original index; restoreOtherViews brings back the full list
 * and returns that index. Because getItemPosition answers POSITION_NONE, each notifyDataSetChanged
 * makes the pager destroy and re-create its pages, so these swaps take effect at once.
 */
package com.welsalor.freeontour.main.routes.details.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.getWaypointMapIcon
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.main.routes.details.map.RouteMapMvp.SubPagerPresenter
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.utils.ArticlesDecor
import com.welsalor.freeontour.utils.getWaypointDistanceString
import com.welsalor.freeontour.utils.getWaypointDurationString
import com.welsalor.freeontour.views.TextViewCompat

class WaypointPagerAdapter(
    private val presenter: SubPagerPresenter,
    private var waypoints: List<ApiWaypoint>,
    private val context: Context?
) : PagerAdapter() {

    /**
     * Keeps the constructor's list. waypoints is only reassigned here, never changed in place, so
     * restoring brings back the original list and order.
     */
    private val previousWaypoints: List<ApiWaypoint> = waypoints

    /**
     * NONE while all waypoints are shown; otherwise it holds the index, in previousWaypoints, of
     * the waypoint kept by destroyOtherViews.
     */
    private var previousPosition = NONE

    override fun getCount(): Int = waypoints.size

    /**
     * instantiateItem returns the page view itself, so a page matches its key by identity.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val view = LayoutInflater.from(container.context).inflate(
            R.layout.item_waypoint,
            container,
            false
        )

        // position indexes the current list, so while collapsed the only page is position 0.
        val translation = waypoints[position].getCurrentTranslation(presenter.language)

        // The translated name is used first, with the raw name as the fallback. A view is made
        // visible only for a non-empty value; otherwise it keeps the layout's own visibility.
        val title = translation?.name ?: waypoints[position].name
        val address = waypoints[position].address
        if (title?.isNotEmpty() == true) {
            view.findViewById<TextViewCompat>(R.id.text_route_details_title)?.text = title
            view.findViewById<TextViewCompat>(R.id.text_route_details_title)?.visibility =
                View.VISIBLE
        }
        if (address?.isNotEmpty() == true) {
            view.findViewById<TextViewCompat>(R.id.text_route_details_address)?.text = address
            view.findViewById<TextViewCompat>(R.id.text_route_details_address)?.visibility =
                View.VISIBLE
        }

        view.findViewById<ImageView>(R.id.image_route_details_type)
            .setImageResource(getWaypointMapIcon(waypoints[position].type))

        val description = translation?.description ?: waypoints[position].description
        val descriptionText = description?.fromHtml()?.trim()
        val fullDescriptionView = view.findViewById<TextViewCompat>(R.id.text_full_route_description)
        // A description that is null or trims to empty hides the view entirely instead of leaving
        // blank space.
        if (descriptionText == null || descriptionText.isEmpty()) {
            fullDescriptionView.visibility = View.GONE
        } else {
            fullDescriptionView.text = descriptionText
        }

        // The result depends on previousPosition, not on this page's position. While all pages are
        // shown, previousPosition is NONE, the loop range -2 downTo 0 is empty, and both labels
        // are hidden.
        val previousWithGeo = getPreviousWaypointWithGeo()
        if (previousWithGeo != null) {
            // Uses the earlier waypoint's distance and duration; with a null context the text is
            // set to null.
            view.findViewById<TextViewCompat>(R.id.text_waypoint_item_distance).text =
                context?.getString(
                    R.string.format_distance_waypoint,
                    getWaypointDistanceString(context, previousWithGeo.distance)
                )
            view.findViewById<TextViewCompat>(R.id.text_waypoint_item_duration).text =
                context?.getString(
                    R.string.format_duration_waypoint,
                    getWaypointDurationString(context, previousWithGeo.duration)
                )
        } else {
            view.findViewById<TextViewCompat>(R.id.text_waypoint_item_distance).show(false)
            view.findViewById<TextViewCompat>(R.id.text_waypoint_item_duration).show(false)
        }


        val shareImage = view.findViewById<ImageView>(R.id.image_waypoint_details_view_share)
        shareImage.setOnClickListener {
            // The captured position is this page's index in the list at creation time, and that
            // index is what the presenter receives.
            presenter.onFabNavigate(position)
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_photos)
        recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = RoutePhotoAdapter(presenter, waypoints[position])
        recyclerView.addItemDecoration(ArticlesDecor(view.resources.getDimensionPixelSize(R.dimen.space_default)))

        // Children are added in creation order, so the pager finds a page's view by this tag.
        view.tag = position
        container.addView(view)
        return view
    }

    // Nearest waypoint before the kept one that has coordinates, distance and duration
    private fun getPreviousWaypointWithGeo(): ApiWaypoint? {
        // Example: with previousPosition 3, the loop checks indices 2, 1 and 0. It returns the
        // first one whose coordinates, distance and duration are all non-null.
        for (position in previousPosition - 1 downTo 0) {
            if (previousWaypoints[position].geoLat != null
                && previousWaypoints[position].geoLong != null
                && previousWaypoints[position].distance != null
                && previousWaypoints[position].duration != null
            ) {
                return previousWaypoints[position]
            }
        }
        return null
    }

    override fun destroyItem(parent: ViewGroup, position: Int, `object`: Any) {
        parent.removeView(`object` as View)
    }

    // Reduces the pager to the current waypoint only, remembering its original position
    fun destroyOtherViews(currentPosition: Int) {
        // A second call while already collapsed does nothing, so the first remembered index is
        // kept.
        if (previousPosition == NONE) {
            val currentWaypoint = waypoints[currentPosition]
            previousPosition = currentPosition
            waypoints = listOf(currentWaypoint)
            notifyDataSetChanged()
        }
    }

    fun restoreOtherViews(): Int {
        // Example: after collapsing at index 4, this returns 4 and resets to NONE. If nothing was
        // collapsed, it returns NONE and leaves the pages as they are.
        return if (previousPosition != NONE) {
            waypoints = previousWaypoints
            val position = previousPosition
            previousPosition = NONE
            notifyDataSetChanged()
            position
        } else {
            NONE
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE marks every existing page as gone, so notifyDataSetChanged rebuilds all
        // pages from the current list.
        return POSITION_NONE
    }

    companion object {
        const val NONE = -1
    }

}
