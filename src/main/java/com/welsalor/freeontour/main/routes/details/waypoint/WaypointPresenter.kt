/*
 * Presenter for a route's waypoint list. On attach it reads the route id and share token from the
 * view, falling back to a token saved in preferences under the route id. It then fetches the route
 * and hands its waypoints to a list as day-header rows and place rows. Binding and click methods
 * index into the shared data list, so each position must refer to the list last set by loadData.
 * Coroutines run on the main dispatcher under one Job, which onDetach cancels along with any work
 * still running under it.
 */
package com.welsalor.freeontour.main.routes.details.waypoint

import android.content.Context

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.extensions.getWaypointIcon
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.getWaypointDistanceString
import com.welsalor.freeontour.utils.getWaypointDurationString

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WaypointPresenter(
        private val context: Context,
        val routeClient: RouteClient,
        private val apiProfile: ApiProfileManager,
        private val api: ApiManager,
        private val preferences: Preferences) : AbsBasePresenter<WaypointMvp.View>(), WaypointMvp.Presenter {

    /**
     * Waypoints of the last fetched route; empty until a fetch returns a route, and left as is
     * when the fetch returns null.
     */
    private var data = listOf<ApiWaypoint>()
    private val job = Job()
    private var routeId = 0L
    private var shareToken: String? = null
    private var firstDayIndex = 0
    private var route: ApiRoute? = null
    /**
     * Refreshed from routeClient on attach and before each bottom sheet opens; reset to false on
     * detach.
     */
    internal var canSendToCar = false

    override fun onAttach(view: WaypointMvp.View) {
        super.onAttach(view)

        routeId = view.getRouteId()
        shareToken = view.getShareToken()
        if (shareToken.isNullOrEmpty())
            shareToken = preferences.getString(routeId.toString())

        loadWaypoints()

        // Runs alongside loadWaypoints, so canSendToCar reads false until this check finishes.
        GlobalScope.launch(Dispatchers.Main + job) {
            canSendToCar = routeClient.isAvailable()
        }
    }

    override fun onDetach() {
        super.onDetach()

        job.cancel()
        canSendToCar = false
    }

    override fun loadWaypoints() {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData()
        }
    }

    override fun canSendToCar(): Boolean {
        return canSendToCar
    }

    override fun onGetItemCount(): Int {
        return data.size
    }

    /**
     * Only "day" maps to 1; every other type, including null, maps to 2.
     */
    override fun onGetItemType(position: Int): Int {
        val item = data[position]

        return when (item.type) {
            "day" -> 1
            else -> 2
        }
    }

    override fun onGetItemId(position: Int): Long {
        return 0
    }

    override fun onBindItem(presenterView: WaypointMvp.BaseItem, position: Int) {
        val item = data[position]

        if (item.type == "day") {
            var nameDay = item.name

            if (nameDay == null) nameDay = ""
            val day = context.getString(R.string.format_route_day, nameDay)

            (presenterView as WaypointMvp.DayItem).setDay(day)
            // The top dash is hidden only for the element at firstDayIndex, and the bottom dash
            // only for the last element.
            presenterView.showTopDash(data[firstDayIndex] != item)
            presenterView.showBottomDash(data.last() != item)

            return
        }

        (presenterView as WaypointMvp.PlaceItem).setTitle(item, view?.getLanguage())
        presenterView.setAddress(item.address)
        presenterView.setDescription(item, view?.getLanguage())
        presenterView.setIcon(getWaypointIcon(item.type, true))
        presenterView.setPhotos(item)
        presenterView.setOnClickListener(position, headerOffset(position))
        presenterView.setItemOnClickListener(position, headerOffset(position))
        // Cleared first so the row shows nothing when no earlier waypoint is found below.
        presenterView.setDistance("")
        presenterView.setDuration("")

        // A search starting two rows back needs position of at least 2. If no earlier row
        // qualifies, distance and duration stay blank.
        val previousWaypoint = if (item.geoLat != null && position > 1) getPreviousWaypointWithGeo(position) else null
        if (previousWaypoint != null) {

            // Values come from the earlier waypoint. For position 5, rows 3, 2, 1 and 0 are
            // checked in turn, and the first one with coordinates, distance and duration is used.
            val distance = context.getString(R.string.format_distance_waypoint,
                    getWaypointDistanceString(context, previousWaypoint.distance))
            val duration = context.getString(R.string.format_duration_waypoint,
                    getWaypointDurationString(context, previousWaypoint.duration))

            presenterView.setDistance(distance)
            presenterView.setDuration(duration)
        }

        var showTopDivider = false
        if (position > 0)
            // Only a row directly after a day header gets a top divider.
            showTopDivider = data[position - 1].type == "day"

        presenterView.showTopDivider(showTopDivider)
        presenterView.showBottomDivider(true)
    }

    private fun getPreviousWaypointWithGeo(position: Int): ApiWaypoint? {
        // The search skips position - 1, and any row missing one of the four fields is passed
        // over.
        for (i in position - 2 downTo 0) {
            if (data[i].geoLat == null || data[i].geoLong == null
                    || data[i].distance == null || data[i].duration == null)
                continue

            return data[i]
        }

        return null
    }

    override fun onGetItemSubCount(waypoint: ApiWaypoint): Int {
        return waypoint.photos.size
    }

    override fun onBindSubItem(waypoint: ApiWaypoint, holder: WaypointPhotoAdapter.ViewHolder, position: Int) {
        val url = waypoint.photos[position].urls?.medium

        holder.setPhoto(url)
    }

    override fun onItemClick(position: Int, offset: Int) {
        val waypoint = data[position]

        // Only waypoints with a type other than day or text open the menu.
        if (waypoint.type != null && waypoint.type != "day" && waypoint.type != "text")
            GlobalScope.launch(Dispatchers.Main + job) { initBottomSheetMenu(waypoint) }
    }

    internal suspend fun initBottomSheetMenu(waypoint: ApiWaypoint) {
        // Fetches the route again rather than reading the route field.
        val route = api.getRoute(routeId, shareToken)

        // A missing user id and a missing route owner both become 0, so isOwn is true when neither
        // is known.
        val tokenUserId = apiProfile.getUser()?.id?.toLong() ?: 0L
        val routeUserId = route?.userId ?: 0L
        val isOwn = tokenUserId == routeUserId

        // Availability is checked again right before the menu opens, so the sheet gets a current
        // value.
        GlobalScope.launch(Dispatchers.Main + job) {
            canSendToCar = routeClient.isAvailable()
            view?.openBottomSheetMenu(isOwn, waypoint.type, canSendToCar, waypoint.id)
        }
    }

    override fun onFullItemClick(position: Int, offset: Int) {
        val item = data[position]

        if (item.type == null || item.type == "day" || item.type == "text")
            return

        view?.fullItemClick(item)
    }

    internal suspend fun loadData() {
        showProgress(true)

        // The progress indicator stays on for the length of this suspended fetch.
        route = api.getRoute(routeId, shareToken)

        if (route != null) {
            data = route!!.waypoints
            view?.notifyDataSetChanged()
        }

        showProgress(false)
    }

    override fun onSubItemClick(waypoint: ApiWaypoint, position: Int, type: Int) {
        // Photos with no medium URL are left out of the slider list.
        val photos = waypoint.photos.mapNotNull { it.urls?.medium }

        view?.openImageSlider(position, photos)
    }

    override fun headerOffset(position: Int): Int {
        var offset = 0

        // Counts day rows between index 1 and position - 1; index 0 is never counted. For [day,
        // place, day, place] at position 3, indices 1 and 2 are checked, giving 1.
        for (i in 1 until position) {
            if (data[i].type == "day")
                offset++
        }

        return offset
    }

    override fun scrollToWaypoint(waypoint: ApiWaypoint?) {
        // Uses equals. It gives -1 for a null or absent waypoint, and then nothing scrolls.
        val index = data.indexOf(waypoint)

        if (index == -1)
            return

        view?.scrollTo(index, waypoint)
    }
}
