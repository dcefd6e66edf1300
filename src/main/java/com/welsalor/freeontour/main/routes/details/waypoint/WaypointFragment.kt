/*
 * Lists a route's waypoints in a RecyclerView whose adapter shares the injected presenter, which
 * drives this view through the WaypointMvp.View callbacks. Two broadcast receivers, alive between
 * onViewCreated and onDestroyView, either reload the waypoints or store a new language and rebind
 * the rows. The route id and share token are read from the fragment arguments and forwarded to the
 * waypoint menu bottom sheet. In map-list mode, full-item clicks go to the host activity via
 * OpenWaypoint.
 */
package com.welsalor.freeontour.main.routes.details.waypoint

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.getWaypointIcon
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.toast
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.images.ImageSliderActivity
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheet
import com.welsalor.freeontour.network.model.ApiWaypoint
import org.koin.android.ext.android.inject

class WaypointFragment : BaseFragment(), WaypointMvp.View {
    /**
     * Implemented by a host activity that wants full-item clicks; it is picked up in onAttach.
     */
    interface OpenWaypoint {
        fun fullItemClick(waypoint: ApiWaypoint?)
    }

    override val presenter: WaypointMvp.Presenter by inject()

    private val receiver = broadcastReceiver { _, _ ->
        log("WaypointFragment: WAYPOINTS UPDATED")
        presenter.loadWaypoints()
    }

    private val updateLanguage = broadcastReceiver { _, intent ->
        language = intent?.getStringExtra("bundle_language")
        notifyDataSetChanged()
    }

    private lateinit var openWaypoint: OpenWaypoint
    private var lastClickedWayPointViewHolder: WaypointAdapter.PlaceViewHolder? = null
    private var lastClickedWayPoint: ApiWaypoint? = null
    private var language: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_waypoint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycler_routes).adapter = WaypointAdapter(presenter, activity)
        // Both receivers are unregistered in onDestroyView, so update broadcasts stop reaching the
        // fragment once its view is gone.
        context?.register(receiver, "action_update_waypoints")
        context?.register(updateLanguage, "action_update_language")
        presenter.onAttach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregister(receiver)
        context?.unregister(updateLanguage)
    }

    override fun exit() {
        activity?.finish()
    }

    override fun getRouteId(): Long {
        // A missing arguments bundle gives 0, and a bundle without the key also yields 0 because
        // getLong defaults to 0.
        return arguments?.getLong("bundle_route_id") ?: 0
    }

    override fun getShareToken(): String? {
        return arguments?.getString("bundle_route_share_token")
    }

    override fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress)?.show(show)
    }

    override fun notifyDataSetChanged() {
        requireView().findViewById<RecyclerView>(R.id.recycler_routes)?.adapter?.notifyDataSetChanged()
    }

    override fun openBottomSheetMenu(isOwnRoute: Boolean, type: String?, canSendToCar: Boolean, waypointId: Long) {
        val menu = WaypointMenuBottomSheet()
        menu.addToBundle("bundle_is_own_route", isOwnRoute)
        menu.addToBundle("bundle_can_send_to_car", canSendToCar)
        menu.addToBundle("bundle_waypoint_id", waypointId)
        menu.addToBundle("bundle_route_id", getRouteId())
        menu.addToBundle("bundle_route_share_token", getShareToken())
        menu.show(fragmentManager!!, menu.tag)
    }

    override fun fullItemClick(waypoint: ApiWaypoint?) {
        // The click is forwarded only in map-list mode and when the host implemented OpenWaypoint;
        // otherwise it is dropped.
        if (arguments?.getBoolean("bundle_map_list") == true && this::openWaypoint.isInitialized) {
            openWaypoint.fullItemClick(waypoint)
        }
    }

    override fun showError(message: String) {
        context?.toast(message)
    }

    override fun openImageSlider(position: Int, urls: List<String>) {
        val intent = Intent(activity, ImageSliderActivity::class.java)
        intent.putExtra("bundle_position", position)
        // The cast throws ClassCastException if the caller passes a List that is not an ArrayList.
        intent.putStringArrayListExtra("bundle_image_slider_list", urls as ArrayList<String>)
        startActivityForResult(intent, -1)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // openWaypoint stays uninitialized when the host does not implement OpenWaypoint, which
        // fullItemClick checks with isInitialized.
        if (activity is OpenWaypoint) {
            openWaypoint = activity as OpenWaypoint
        }
    }

    override fun scrollTo(position: Int, waypoint: ApiWaypoint?) {
        requireView().findViewById<RecyclerView>(R.id.recycler_routes)?.smoothScrollToPosition(position)
        // findViewHolderForAdapterPosition returns null when that row is not currently laid out,
        // so the new icon is applied only to a bound row.
        val viewHolder = requireView().findViewById<RecyclerView>(R.id.recycler_routes)?.findViewHolderForAdapterPosition(position)
        // The previous holder gets the icon variant with the second argument true before the
        // selection moves. For example, selecting row 5 after row 2 resets row 2 this way, then
        // gives row 5 the default variant.
        lastClickedWayPointViewHolder?.setIcon(getWaypointIcon(lastClickedWayPoint?.type, true))
        lastClickedWayPoint = waypoint
        lastClickedWayPointViewHolder = viewHolder as? WaypointAdapter.PlaceViewHolder
        lastClickedWayPointViewHolder?.setIcon(getWaypointIcon(waypoint?.type))
    }

    /**
     * Delegates to the presenter, which may call back scrollTo with the waypoint's position.
     */
    fun scrollToItem(waypoint: ApiWaypoint?) {
        presenter.scrollToWaypoint(waypoint)
    }

    override fun isMapList(): Boolean {
        return arguments?.getBoolean("bundle_map_list") ?: false
    }

    override fun getLanguage(): String? = language
}
