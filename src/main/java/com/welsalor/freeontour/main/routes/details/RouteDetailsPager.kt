/*
 * Supplies the route details tabs (waypoints, map and comments) to a ViewPager. Each tab fragment
 * gets the route id, hashed id and share token as arguments, and the last fragment made for each
 * position is kept so callers can fetch the waypoints or map fragment. On a horizontal tablet the
 * presenter's offset of 1 drops the map tab: the count falls to 2, position 1 becomes comments,
 * and the map fragment is supplied from outside through setMapFragment. The companion holds one
 * PopupWindow, shared by all instances, that reports send-to-car success or failure.
 */
package com.welsalor.freeontour.main.routes.details

import android.content.Context
import android.os.Build
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.main.comments.CommentsFragment
import com.welsalor.freeontour.main.routes.details.edit.RouteEditFragment
import com.welsalor.freeontour.main.routes.details.map.RouteMapFragment
import java.util.Locale

class RouteDetailsPager(
    fragmentManager: FragmentManager,
    private val routeId: Long,
    private val hashedRouteId: String?,
    private val shareToken: String?,
    private val count: Long,
    private val userOwnsRoute: Boolean,
    private val shouldTriggerEdit: Boolean,
    private val presenter: RouteDetailsMvp.Presenter,
    private val context: Context?
) : FragmentStatePagerAdapter(fragmentManager) {
    companion object {
        /**
         * These are tab positions before the tablet offset is applied; with offset 1, the ROUTE
         * position shows COMMENTS.
         */
        const val WAYPOINTS: Int = 0
        const val ROUTE: Int = 1
        const val COMMENTS: Int = 2

        /**
         * Held in the companion, so one popup is shared across every pager instance;
         * hideSendToCarPopup clears it.
         */
        private var popupWindow: PopupWindow? = null

        fun showSendToCarSuccess(context: Context?, anchorView: View?, address: String) {
            showSendToCarPopup(context, anchorView, R.drawable.compass, address)
        }

        fun showSendToCarFailure(context: Context?, anchorView: View?, error: String) {
            showSendToCarPopup(context, anchorView, R.drawable.send_to_car_error, error)
        }

        private fun showSendToCarPopup(context: Context?, anchorView: View?, @DrawableRes imageResId: Int, message: String) {
            // A popup built for another context is dropped so it is not reused across screens.
            if (popupWindow?.contentView?.context != context) {
                popupWindow?.dismiss()
                popupWindow = null
            }
            // Reuses the existing content view when the popup passed the context check, and
            // otherwise inflates a fresh layout with no parent.
            val view = popupWindow?.contentView
                ?: LayoutInflater.from(context)
                    .inflate(R.layout.send_to_car_popup, null)

            // Only a newly made popup gets its size, elevation and tap listener; it covers the
            // whole window and any tap dismisses it. A tap keeps the instance, so the next call
            // with the same context shows that same popup again.
            if (popupWindow == null) {
                popupWindow = PopupWindow(view, MATCH_PARENT, MATCH_PARENT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    popupWindow?.elevation = 5.0f
                }
                view.setOnClickListener {
                    popupWindow?.dismiss()
                }
            }

            // Image and text are refreshed on every call, so a second report while the popup is
            // visible replaces the first in place.
            view.findViewById<ImageView>(R.id.image).setImageResource(imageResId)

            view.findViewById<TextView>(R.id.message).text = message
            // The popup is shown once at the top-left of the anchor's window; a call made while it
            // is already showing only changes its content.
            if (popupWindow?.isShowing == false) {
                popupWindow?.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0)
            }
        }

        /**
         * Unlike a tap, this also drops the instance, so the next report builds a new popup.
         */
        fun hideSendToCarPopup() {
            popupWindow?.dismiss()
            popupWindow = null
        }
    }

    /**
     * Set through setMapFragment; on a horizontal tablet getMapFragment returns this directly.
     */
    private var mapFragment: Fragment? = null
    /**
     * Keyed by the raw adapter position, not the offset one, so key 1 holds comments on a
     * horizontal tablet and the map otherwise.
     */
    private val mFragments = SparseArray<Fragment>()

    override fun getItem(position: Int): Fragment {
        // Only position 1 is shifted. On a horizontal tablet it maps to COMMENTS, making positions
        // 0 and 1 waypoints and comments; with offset 0, positions 0, 1 and 2 stay as they are.
        val offsetPosition = if(position == ROUTE) { position + presenter.tabletHorizontalOffset() } else { position }
        val fragment = when (offsetPosition) {
            WAYPOINTS -> RouteEditFragment()
                .addToBundle("bundle_route_id", routeId)
                .addToBundle("bundle_map_list", presenter.isHorizontalTablet())
                .addToBundle("bundle_route_editable", userOwnsRoute)
                .addToBundle("bundle_route_trigger_edit", shouldTriggerEdit)
                .addToBundle("bundle_route_hashed_route_id", hashedRouteId)
                .addToBundle("bundle_route_share_token", shareToken)
            // The elvis applies to the whole chain, so a fragment from setMapFragment is returned
            // as is, without these arguments; otherwise a new map fragment receives them.
            ROUTE -> mapFragment ?: RouteMapFragment()
                .addToBundle("bundle_route_id", routeId)
                .addToBundle("bundle_route_hashed_route_id", hashedRouteId)
                .addToBundle("bundle_route_share_token", shareToken)
            COMMENTS -> CommentsFragment()
                .addToBundle("bundle_type", "Route")
                .addToBundle("bundle_id", routeId)
                .addToBundle("bundle_count", count)
                .addToBundle("bundle_route_share_token", shareToken)
            else -> Fragment()
        }
        // Stores the newest fragment for this position, replacing any earlier one.
        mFragments.put(position, fragment)
        return fragment
    }

    /**
     * Off a horizontal tablet this reads position 1, the map tab, as stored by getItem.
     */
    fun getMapFragment(): Fragment = when {
        presenter.isHorizontalTablet() -> mapFragment!!
        else -> mFragments[1]
    }

    /**
     * Three tabs normally, two on a horizontal tablet.
     */
    override fun getCount(): Int = 3 - presenter.tabletHorizontalOffset()

    /**
     * Returns an empty title when no context was given. With offset 1, position 1 fails the map
     * test (ROUTE + 1 = 2) and matches the comments test (COMMENTS - 1 = 1).
     */
    override fun getPageTitle(position: Int): String {
        if (context == null) { return "" }

        return when {
            position == WAYPOINTS -> context.getString(R.string.tab_route_waypoints).uppercase(Locale.getDefault())
            position == ROUTE + presenter.tabletHorizontalOffset() -> context.getString(R.string.tab_route_map).uppercase(Locale.getDefault())
            position == COMMENTS - presenter.tabletHorizontalOffset() -> context.getString(R.string.tab_route_comments).uppercase(Locale.getDefault())
            else -> ""
        }
    }

    fun setMapFragment(mapFragment: Fragment) {
        this.mapFragment = mapFragment
    }

    /**
     * Reads position 0 as stored by getItem.
     */
    fun getWaypointsFragment(): Fragment = mFragments[WAYPOINTS]
}
