/*
 * Hosts the route details screen. It reads the route id, comment id, hashed route id, share token
 * and edit flag from the launching intent and passes them as arguments to one
 * RouteDetailsFragment. From then on it forwards each waypoint, bottom-sheet and more-menu
 * callback it implements to that fragment. The fragment must exist before any callback arrives,
 * because every forwarder reads the lateinit field. Only exit is handled here, by finishing the
 * activity.
 */
package com.welsalor.freeontour.main.routes.details

import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.replaceFragmentNow
import com.welsalor.freeontour.main.routes.details.edit.RouteEditFragment
import com.welsalor.freeontour.main.routes.details.more_bottom_sheet.MoreMenuBottomSheetInterface
import com.welsalor.freeontour.main.routes.details.waypoint.WaypointFragment
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheetInterface
import com.welsalor.freeontour.network.model.ApiWaypoint

/**
 * Each interface method below is a one-line pass-through, so new behaviour for these actions
 * belongs in RouteDetailsFragment, not in this class.
 */
class RouteDetailsActivity : BaseActivity(), RouteEditFragment.OpenWaypoint, WaypointFragment.OpenWaypoint, WaypointMenuBottomSheetInterface, MoreMenuBottomSheetInterface {
    override val presenter: BasePresenter<*>? = null
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var fragment: RouteDetailsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_detail)

        // The safe call tolerates a layout without this view; when present, pull-to-refresh is
        // switched off for the whole screen.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled = false

        // A missing id reads as -1 and a missing string as null; these go to the fragment
        // unchanged.
        val routeId: Long = intent.getLongExtra("bundle_route_id", -1)
        val commentId: Long = intent.getLongExtra("bundle_comment_id", -1)
        val hashedRouteId = intent.getStringExtra("bundle_route_hashed_route_id")
        val shareToken = intent.getStringExtra("bundle_route_share_token")
        fragment = RouteDetailsFragment()
        // Every extra is copied into the fragment's arguments under the same key it had in the
        // intent; the trigger-edit flag defaults to false when absent.
        replaceFragmentNow(
            R.id.container,
            fragment
                .addToBundle("bundle_route_id", routeId)
                .addToBundle("bundle_route_trigger_edit", intent.getBooleanExtra("bundle_route_trigger_edit", false))
                .addToBundle("bundle_comment_id", commentId)
                .addToBundle("bundle_route_hashed_route_id", hashedRouteId)
                .addToBundle("bundle_route_share_token", shareToken),
            "fragment_route_details_tag"
        )
    }

    override fun openWaypoint(position: Int) {
        fragment.openWaypoint(position)
    }

    override fun openWaypointAdd(waypoint: ApiWaypoint?) {
        fragment.openWaypointAdd(waypoint)
    }

    /**
     * A full item click uses the waypoint overload of openWaypoint, unlike openWaypoint(position)
     * above, which passes only an index.
     */
    override fun fullItemClick(waypoint: ApiWaypoint?) {
        fragment.openWaypoint(waypoint)
    }

    override fun openInMap(waypoint: ApiWaypoint?) {
        fragment.openInMap(waypoint)
    }

    override fun openCamping(waypoint: ApiWaypoint?) {
        fragment.openCamping(waypoint)
    }

    override fun openPitch(waypoint: ApiWaypoint?) {
        fragment.openPitch(waypoint)
    }

    override fun openPartner(waypoint: ApiWaypoint?) {
        fragment.openPartner(waypoint)
    }

    override fun sendToCar(waypoint: ApiWaypoint?) {
        fragment.sendToCar(waypoint)
    }

    override fun openEdit(waypoint: ApiWaypoint?) {
        fragment.openEdit(waypoint)
    }

    override fun deleteWaypoint(waypoint: ApiWaypoint?) {
        fragment.deleteWaypoint(waypoint)
    }

    /**
     * Closes the whole screen rather than forwarding to the fragment.
     */
    override fun exit() {
        finish()
    }

    override fun copyRoute() {
        fragment.copyRoute()
    }

    override fun deleteRoute() {
        fragment.deleteRoute()
    }
}
