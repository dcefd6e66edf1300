/*
 * Backs a route's edit screen. It loads a route either by numeric id or by hashed id plus share
 * token, and keeps its waypoints as one flat list in which "day" entries act as headers before
 * their places. A list adapter reads that list through the onBind/onGet callbacks. Edits such as
 * adding a day, deleting a waypoint or reordering change the local list; orderAndPostWaypoints
 * then renumbers it, posts all of it, and reloads the route so the list matches the server. All
 * coroutines run on the main dispatcher as children of one shared Job, and `waypoint` must be set
 * by onWaypointMore before the actions that read it.
 */
package com.welsalor.freeontour.main.routes.details.edit

import android.content.Context
import android.location.Address
import android.location.Location
import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.extensions.getWaypointIcon
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.location.LocationManager
import com.welsalor.freeontour.main.routes.waypoint.Converter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.getWaypointDurationString
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("DeferredResultUnused")
class RouteEditPresenter(
    private val api: ApiManager,
    private val context: Context,
    private val converter: Converter,
    private val routeClient: RouteClient,
    private val formatter: Formatter,
    private val firebaseLogging: FirebaseLogging,
    private val device: Device,
    private val location: LocationManager,
    private val permissions: Permissions,
    private val preferences: Preferences
) : AbsBaseNetworkPresenter<RouteEditMvp.View>(), RouteEditMvp.Presenter {

    /**
     * Parent of every coroutine this presenter launches, combined with Dispatchers.Main.
     */
    private val job = Job()
    /**
     * Stays null until a load succeeds; most actions return early while it is null.
     */
    private var route: ApiRoute? = null
    /**
     * Set by onBindItem to the most recently bound non-day row, so the route coordinates depend on
     * which rows the list has bound, and are 0.0 before any.
     */
    private var lastWaypoint: ApiWaypoint? = null
    private var canSendToCar: Boolean = false
    /**
     * Adapter positions index this list directly; loads replace it with a new list rather than
     * editing it in place.
     */
    private var waypoints: MutableList<ApiWaypoint> = mutableListOf()
    /**
     * The waypoint whose "more" menu was opened last; reading it before onWaypointMore runs
     * throws, since it is lateinit.
     */
    private lateinit var waypoint: ApiWaypoint
    /**
     * -1 means no insert position is pending; otherwise the next orderAndPostWaypoints moves the
     * list's last item to this index.
     */
    private var insertHereIndex = -1
    /**
     * Null until displayData runs; passed to rows so titles and descriptions use the chosen
     * language.
     */
    private var language: String? = null

    /**
     * Uses the id path unless both hash and token are non-empty, e.g. hash "abc" with token ""
     * still loads by id.
     */
    private fun loadData(routeId: Long?, hashedRouteId: String?, shareToken: String?) = GlobalScope.launch(Dispatchers.Main + job) {
        showProgress(true)
        route = when {
            // user owned routes
            hashedRouteId.isNullOrEmpty() || shareToken.isNullOrEmpty() -> loadById(routeId ?: return@launch, shareToken)
            // shared routes
            else -> loadByHash(hashedRouteId, shareToken)
        }
        // A failed load leaves route null; displayData then only calls setData, and the list is
        // still refreshed.
        showProgress(false)
        displayData()
        view?.notifyDataSetChanged()
    }

    override fun onAttach(view: RouteEditMvp.View) {
        super.onAttach(view)
        val routeId = view.routeId
        val hashedRouteId = view.hashedRouteId
        // With no token from the view, the one stored in preferences under the id's string is
        // used, e.g. route 42 reads key "42".
        val shareToken = view.shareToken.takeIf { !it.isNullOrEmpty() }
            ?: preferences.getString(routeId.toString())
        // Runs alongside loadData; the flag is read again when a menu opens.
        GlobalScope.launch(Dispatchers.Main + job) {
            canSendToCar = routeClient.isAvailable()
        }
        // A negative id marks a shared route, which can only be loaded with both hash and token,
        // so the screen closes without them.
        if (routeId < 0 && (hashedRouteId.isNullOrEmpty() || shareToken.isNullOrEmpty())) {
            // shared routes activities need hashedRouteId and the
            // shareToken
            view.exit()
        } else {
            val bundle = Bundle()
            bundle.putString("object_id", routeId.toString())
            firebaseLogging.logEvent("routes", "view_edit", bundle)
            loadData(routeId, hashedRouteId, shareToken)
        }
    }

    override fun onEdit() {
        val id = route?.id ?: return
        view?.editRoute(id)
    }

    override fun insertHere(waypoint: ApiWaypoint?) {
        if (waypoint == null) return
        // Found by equality; a waypoint not in the list yields -1, which leaves no insert pending.
        this.insertHereIndex = waypoints.indexOf(waypoint)
    }

    override fun onDelete() {
        view?.showDeletePrompt()
    }

    /**
     * The screen exits even when no route is loaded, in which case nothing is deleted or
     * broadcast.
     */
    override fun onDeleteConfirm() = GlobalScope.launch(Dispatchers.Main + job) {
        route?.let {
            api.deleteRoute(it.id)
            view?.broadcastItemRemoved()
        }
        view?.exit()
    }

    override fun onSave() {
        view?.exit()
    }

    override fun swapItems(fromPosition: Int, toPosition: Int): Boolean {
        // Only the local order changes here; nothing is posted until onReorderEnd.
        Collections.swap(waypoints, fromPosition, toPosition)
        return true
    }

    override fun onWaypointMore(isDay: Boolean, position: Int) {
        // no position selected
        if (position == -1) return
        GlobalScope.launch(Dispatchers.Main + job) {
            // Checked again on every open so the menu reflects current availability.
            canSendToCar = routeClient.isAvailable()
            waypoint = waypoints[position]
            view?.openBottomSheetMenu(view?.isOwnRoute == true, waypoint.type, canSendToCar, waypoint.id)
        }
    }

    override fun onWaypointMoreSpinner(isDay: Boolean, position: Int) {}

    override fun onDayAdd(reorder: Boolean) = GlobalScope.launch(Dispatchers.Main + job) {
        val route = route ?: return@launch
        // if the user choose to reorder when
        // chose in the waypoint more
        // bottom sheet add the new day after it
        val orderId = when {

            // Reorder puts the day right after the selected waypoint, else at the end; 0 is
            // replaced by the size. With 5 items and the selection at index 2 this gives 3, or 5
            // without reorder; an unlisted selection gives -1 + 1 = 0, which becomes 5.
            reorder -> waypoints.indexOf(waypoint) + 1
            else -> waypoints.size
        }.takeIf { it != 0 } ?: waypoints.size
        val newDay = ApiWaypoint().apply {
            type = "day"
            this.orderId = orderId.toLong()
            routeId = route.id
            // Last day's name as a number plus one, or 2 when no day exists, e.g. days "1" and "2"
            // give "3".
            name = ((waypoints
                .lastOrNull { it.type == "day" }
                ?.name?.toLong()
                ?: 1L)
                    + 1).toString()
        }
        showProgress(true)
        // The new day is not put into the local list; it appears only through the reload at the
        // end of orderAndPostWaypoints, which runs only if the post returned a waypoint.
        val new = api.postWaypoint(route.id, converter.convertWaypointNew(newDay))
        new?.let {
            orderAndPostWaypoints(false)
        }
        showProgress(false)
        // Scrolls to the row before the last, e.g. index 4 of 6.
        if (!reorder && waypoints.size > 1) {
            view?.scrollToBottom(waypoints.indexOf(waypoints.last()) - 1)
        }
    }

    override fun onWaypointAdd(currentLocationWaypoint: ApiWaypointNew?, reorder: Boolean)
        = GlobalScope.launch(Dispatchers.Main + job) {
        // if the user choose to reorder when
        // chose in the waypoint more
        // bottom sheet add the new waypoint after it
        val orderId = when {
            // Same position rule as in onDayAdd, including the 0-to-size replacement.
            reorder -> waypoints.indexOf(waypoint) + 1
            else -> waypoints.size
        }.takeIf { it != 0 } ?: waypoints.size
        // Without a loaded route the add screen is not opened.
        val routeId = this@RouteEditPresenter.route?.id ?: return@launch
        view?.showAddWaypoint(routeId, orderId.toLong(), currentLocationWaypoint)
    }

    override fun onEditWaypoint() {
        val routeId = route?.id ?: return
        view?.showEditWaypoint(waypoint.id, routeId)
    }

    override fun onDeleteDay() {
        view?.showDeleteWaypointPrompt(context.getString(R.string.message_route_delete_day))
    }

    override fun onDeleteWaypoint() {
        view?.showDeleteWaypointPrompt(context.getString(R.string.message_route_delete_waypoint))
    }

    override fun onDeleteWaypointConfirm() = GlobalScope.launch(Dispatchers.Main + job)  {
        // -1 when the waypoint is already gone, e.g. on a repeated confirm, and then nothing
        // happens.
        val position = waypoints.indexOf(waypoint)
        if (position < 0) {
            return@launch
        }
        val route = route ?: return@launch
        // The row is removed and announced before the network delete, so it disappears at once.
        waypoints.removeAt(position)
        view?.notifyItemRemoved(position)
        api.deleteWaypoint(route.id, waypoint.id)
        orderAndPostWaypoints(false)
        view?.broadcastItemChanged(this@RouteEditPresenter.route!!.id)
    }

    override fun updateRoute(routeId: Long?, hashedRouteId: String?, shareToken: String?)
        = GlobalScope.launch(Dispatchers.Main + job)  {
        // Nothing is reloaded unless route id, hashed id and share token are all present.
        if (hashedRouteId.isNullOrEmpty() || shareToken.isNullOrEmpty() || routeId == null) {
            return@launch
        }
        val route = when {
            hashedRouteId.isNotEmpty()
                && shareToken.isNotEmpty() -> {
                loadByHash(hashedRouteId, shareToken)
            }
            else -> {
                loadById(routeId, shareToken)
            }
        }
        // A failed load keeps the current route and list untouched.
        if (route != null) {
            this@RouteEditPresenter.route = route
            displayData()
        }
    }

    override fun updateWaypoints() = GlobalScope.launch(Dispatchers.Main + job)  {
        val current = route ?: return@launch
        // A waypoint added after insertHere was posted at its place, so no insert position is
        // pending any more.
        insertHereIndex = -1
        // Reloads without a share token, then rebuilds the list from the fresh route.
        val loadedRoute = loadById(current.id)
        if (loadedRoute != null) {
            route = loadedRoute
            loadWaypoints()
        }
    }

    override fun onBindItem(presenterView: RouteEditMvp.BaseItem, position: Int) {
        val waypoint = waypoints[position]
        if (waypoint.type != "day") {
            lastWaypoint = waypoint
            // Non-day rows must be PlaceItem and day rows DayItem, matching the types from
            // onGetItemType, or these casts fail.
            val item = presenterView as RouteEditMvp.PlaceItem
            item.setIcon(getWaypointIcon(waypoint.type, device.isTabletHorizontal()))
            val name = waypoint.name
            val address = waypoint.address
            if (!name.isNullOrEmpty()) {
                item.setTitle(waypoint, language)
            }
            // Text waypoints never show a location line, even with an address.
            if (waypoint.type != "text" && !address.isNullOrEmpty()) {
                item.setLocation(address)
            } else {
                item.hideLocation()
            }
            item.setDescription(waypoint, view?.allExpanded!!, language)
            item.setPhotos(position, waypoint.photos)
            val distanceInKm = formatter.getDistanceInKm(waypoint.distance)
            // An empty string from the formatter means no distance label.
            if (distanceInKm.isEmpty()) {
                item.setDistance(null)
            } else {
                item.setDistance(context.getString(R.string.format_distance_waypoint, distanceInKm))
            }
            if (device.isTabletHorizontal()) {
                // Only horizontal tablets get a click listener, which also receives the number of
                // day headers before this row.
                item.setItemOnClickListener(position, headerOffset(position))
            }

            // A null duration passes null, clearing the label.
            item.setDuration(waypoint.duration?.let {
                context.getString(R.string.format_duration_waypoint,
                    getWaypointDurationString(context, waypoint.duration))
            })
        } else {
            val name = waypoint.name
            // A day without a name formats with an empty string.
            val dayName = context.getString(R.string.format_route_day, name ?: "")
            (presenterView as RouteEditMvp.DayItem).setDay(dayName)
        }
    }

    /**
     * Counts day rows at indices 1 up to position - 1, skipping index 0. For types [day, place,
     * day, place] and position 3, indices 1 and 2 give 1; positions 0 and 1 give 0.
     */
    fun headerOffset(position: Int): Int {
        var offset = 0
        (1 until position).forEach {
            if (waypoints[it].type == "day") offset++
        }
        return offset
    }

    override fun onBindSubItem(item: Any?, presenterView: RouteEditMvp.SubItem, position: Int) {
        if (position < 0) return
        // `item` is the parent row's position; a photo index past the end binds nothing.
        if (position >= waypoints[item as Int].photos.size) return
        val photo = waypoints[item as Int].photos[position]
        presenterView.setPhoto(photo?.urls?.medium)
    }

    override fun onGetItemId(position: Int): Long {
        return 0L
    }

    override fun onGetItemType(position: Int): Int {
        // 0 marks a day header and 1 any other row; onBindItem casts the holder based on the same
        // test.
        return if (waypoints[position].type == "day") {
            0
        } else {
            1
        }
    }

    override fun onGetItemCount(): Int {
        return waypoints.size
    }

    override fun onGetSubItemId(item: Any?, position: Int): Long {
        return 0L
    }

    override fun onGetSubItemType(item: Any?, position: Int): Int {
        return 0
    }

    override fun onItemClick(position: Int, offset: Int) {
        // Row 0 and negative positions are ignored, as are day and text rows.
        if (position <= 0) return
        val waypoint = waypoints[position]
        if (waypoint.type != "day" && waypoint.type != "text") {
            view?.fullItemClick(waypoint)
        }
    }

    override fun onReorderEnd() = GlobalScope.launch(Dispatchers.Main + job) {
        // Persists the order built by swapItems during the drag.
        orderAndPostWaypoints(false)
        // analytics
        val bundle = Bundle()
        // Logs "null" as the object id when no route is loaded.
        bundle.putString("object_id", route?.id.toString())
        firebaseLogging.logEvent("routes", "move_waypoint", bundle)
    }

    override fun onGetItemSubCount(item: Any?): Int {
        return waypoints[item as Int].photos.size
    }

    override fun onSubItemClick(item: Any?, position: Int, itemType: Int) {
        val waypoint = waypoints[item as Int]
        // Only photos with a medium URL go to the slider.
        view?.openImageSlider(position, waypoint.photos.mapNotNull {
            it.urls?.medium
        })
    }

    private fun displayData() {
        route?.updatedAt?.let {
            view?.setLastSaved(it)
        }
        view?.setData()
        // The language is set from preferences on every display, resetting any choice made by
        // toggleLanguage.
        language = preferences.getLanguage()
        route?.let {
            view?.setInfo(it, preferences.getLanguage())
            view?.translateWaypoints()
        }
    }

    override fun toggleLanguage(switchToOriginalLanguage: Boolean) {
        val route = route ?: return
        val lang = if (switchToOriginalLanguage) {
            // The original language falls back to "en" when the route has none.
            route.primaryLanguage ?: "en"
        } else {
            preferences.getLanguage()
        }
        language = lang
        language?.let {
            view?.setInfo(route, it)
            view?.translateWaypoints()
        }

    }

    /**
     * On success, replaces the list with a copy of the route's waypoints; on failure the list is
     * kept. It does not refresh the adapter, so callers do.
     */
    suspend fun loadById(routeId: Long, shareToken: String? = null): ApiRoute? {
        return api.getRouteWithExtendedPolyline(routeId, shareToken)?.also { route ->
            log("Loading waypoints from network")
            waypoints = mutableListOf()
            route.waypoints?.let {
                waypoints.addAll(it)
            }
            log("${waypoints.size} waypoints loaded")
        }
    }

    suspend fun loadByHash(hashedRouteId: String?, shareToken: String?): ApiRoute? {
        return api.getRouteByHash(hashedRouteId, shareToken)?.also { route ->
            log("Loading waypoints from network")
            waypoints = mutableListOf()
            route.waypoints?.let {
                waypoints.addAll(it)
            }
            log("${waypoints.size} waypoints loaded")
        }
    }

    private fun getDayCount(): Int = waypoints.count { it.type == "day" }

    private fun getWaypointCount() = waypoints.count { it.type != "day" }

    /**
     * Rebuilds the list from the loaded route, writes the day and place counts back into that
     * route object, refreshes the list and header, and scrolls near the end; nothing happens when
     * the route has no waypoints.
     */
    private fun loadWaypoints() {
        val route = this.route ?: return
        route.waypoints?.let {
            waypoints = mutableListOf()
            waypoints.addAll(it)
            route.waypointCount = getWaypointCount().toLong()
            route.days = getDayCount().toLong()
            view?.notifyDataSetChanged()
            view?.setInfo(route, preferences.getLanguage())
            if (waypoints.size > 1) {
                scrollToWaypoint(waypoints[waypoints.indexOf(waypoints.last()) - 1])
            }
        }
    }

    /**
     * renumbers the waypoints, posts them to the backend
     * and reloads the route
     */
    suspend fun orderAndPostWaypoints(pullToRefresh: Boolean) {
        // A pull-to-refresh call does nothing.
        if (pullToRefresh) return

        val route = route ?: return

        // Moves the last item to the recorded index, e.g. [A, B, C, D] with index 1 becomes [A, D,
        // B, C].
        if (waypoints.size > 0 && insertHereIndex != -1){
            val item = waypoints.removeAt(waypoints.size - 1)
            waypoints.add(insertHereIndex, item)
        }
        // Cleared on every call, so an insert position applies to one save only.
        this.insertHereIndex = -1
        // reorder the waypoints
        var numDay = 1
        // orderId becomes the 1-based position and days are renamed in order, e.g. [day, place,
        // day] get orderIds 1, 2, 3 and names "1", "2".
        waypoints.forEachIndexed { index, waypoint ->
            waypoint.orderId = index.toLong() + 1
            // renumber the day names
            if (waypoint.type == "day") {
                waypoint.name = numDay.toString()
                numDay++
            }
        }
        // post to backend
        showProgress(true)
        // The whole list goes out in one request.
        api.postWaypoints(route.id,
            waypoints.map { converter.convertWaypointEdit(it) })

        showProgress(false)

        // refresh route internal waypoints
        loadById(this@RouteEditPresenter.route!!.id)?.let {
            this.route = it
            view?.broadcastItemChanged(it.id)
            view?.triggerNewSave()
            loadWaypoints()
        }
    }

    override fun scrollToWaypoint(waypoint: ApiWaypoint?) {
        if (waypoint == null) return
        // Waypoints not in the list are ignored.
        if (waypoints.indexOf(waypoint) == -1) return
        view?.scrollTo(waypoints.indexOf(waypoint), waypoint)
    }

    /**
     * @return the extended or plain route polyline, or a single
     * waypoint marker when the route has no polyline.
     */
    override fun getRoutePolyLine(): String {
        // The extended polyline is preferred, then the plain one.
        var polyLine: String? = route?.extendedPolyline ?: route?.polyline
        if (polyLine.isNullOrEmpty()) {
            // Falls back to the first of the route's own waypoints of a located type, encoded e.g.
            // lat 48.1, long 11.5 as "single_waypoint48.1-11.5"; with none, the result is "".
            polyLine = route?.waypoints?.find {
                it.type == "partner" || it.type == "camping" || it.type == "pitch" || it.type == "geo"
            }?.let {
                "single_waypoint${it.geoLat}-${it.geoLong}"
            }
        }
        return polyLine ?: ""
    }

    override fun getRouteLatitude(): Double {
        // Taken from the last bound place row, or 0.0 before any row is bound.
        return lastWaypoint?.geoLat ?: 0.0
    }

    override fun getRouteLongitude(): Double {
        return lastWaypoint?.geoLong ?: 0.0
    }

    override fun showAddLocationWhenLocationAvailable() {
        // Without location permission the add listener is left unchanged.
        if (permissions.hasLocationPermission()) {
            location.getCurrentKnownLocation(
                {
                    // resolution of location settings is ignored here
                },
                { location ->
                    view?.setRouteAddClickListener(getWaypointFromLocation(location))
                }
            )
        }

    }

    private fun getWaypointFromLocation(location: Location): ApiWaypointNew? {
        val address = getAddressForLocation(location)
        log("Waypoint add search address: $address")
        return address?.let {
            // The address's feature name becomes the name and its first address line the address,
            // with type "geo".
            ApiWaypointNew(
                name = it.featureName,
                address = it.getAddressLine(0),
                country = it.countryCode,
                geoLat = it.latitude,
                geoLong = it.longitude,
                type = "geo"
            )
        }
    }

    private fun getAddressForLocation(location: Location): Address? =
        try {
            // Asks for at most one result; a missing geocoder, an empty result (first() throws on
            // it) or any other exception yields null.
            view?.geocoder?.getFromLocation(location.latitude, location.longitude, 1)?.first()
        } catch (e: Exception) {
            null
        }

    override fun isHorizontalTablet(): Boolean = device.isTabletHorizontal()
}
