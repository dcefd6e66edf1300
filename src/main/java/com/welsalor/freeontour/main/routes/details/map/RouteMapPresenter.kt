/*
 * Loads a route either by share hash and token or by id, keeps its waypoints that have a latitude,
 * asks the view to place one marker per waypoint, fits the camera to them and draws the decoded
 * route polyline. The `markers` map ties each waypoint id to the marker the view created, and
 * marker taps are traced back through it to the matching entry in `data`. Insertion order of
 * `markers` is what links a marker to a pager page. Every coroutine runs on the main dispatcher
 * under `job`, which `onDetach` cancels. Marker icons are picked by waypoint type, by whether it
 * has a description, and by whether it is the first or last waypoint.
 */
package com.welsalor.freeontour.main.routes.details.map

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.location.LocationManager
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_LOCATION
import com.welsalor.freeontour.utils.clustering.RouteClusterItem
import com.welsalor.freeontour.utils.clustering.getMarkerIconFromDrawable
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RouteMapPresenter(
    private val apiProfile: ApiProfileManager,
    private val location: LocationManager,
    private val routeClient: RouteClient,
    private val permissions: Permissions,
    private val context: Context,
    private val device: Device,
    private val api: ApiManager,
    private val preferences: Preferences
) : AbsBasePresenter<RouteMapMvp.View>(), RouteMapMvp.Presenter {

    /****************************************************************************
     * Interface definition
     .***************************************************************************/

    interface WaypointInterface {
        /**
         * Implemented by the view's parent on landscape tablets; it receives the waypoint that
         * matches a tapped marker.
         */
        fun scrollTo(waypoint: ApiWaypoint?)
    }

    /****************************************************************************
     * Member variables
     .***************************************************************************/

    private var canSendToCar: Boolean = false
    /**
     * Last loaded route; its `userId` decides whether the bottom sheet treats the route as the
     * user's own.
     */
    private var route: ApiRoute? = null
    /**
     * Waypoints kept from the last load, in route order; replaced on every load, and its indexes
     * are the positions used by `onFabNavigate` and `getWaypointPosition`.
     */
    private var data: MutableList<ApiWaypoint> = mutableListOf()
    /**
     * Parent of every coroutine launched here; once it is cancelled in `onDetach`, any later
     * launch under it is cancelled at once, because the same job is kept.
     */
    private var job: CompletableJob = Job()
    /**
     * Keyed by waypoint id. `mutableMapOf` keeps insertion order, which follows `data`, so
     * `values` indexes act as pager positions. Only waypoints for which the view returned a marker
     * are added.
     */
    private val markers = mutableMapOf<Long, RouteClusterItem>()

    /****************************************************************************
     * Overridden methods
     .***************************************************************************/

    override fun onDetach() {
        super.onDetach()
        // Stops pending loads and menu checks so they no longer call into the view after it is
        // detached.
        job.cancel()
    }

    /****************************************************************************
     * Interface implementation
     .***************************************************************************/

    override fun onMarkerClick(marker: RouteClusterItem?): Boolean {

        if (marker != null && markers.isNotEmpty()) {

            // Select and post data to view
            val selectedMarker: MutableMap<Long, RouteClusterItem> = mutableMapOf()
            // Reverse lookup by equality. The tapped marker must be one held in `markers`; if no
            // entry matches, `first()` below throws `NoSuchElementException`.
            for (item in markers) if (item.value == marker) selectedMarker[item.key] = item.value

            val id = selectedMarker.keys.first()
            // Returns false without touching the view when no loaded waypoint has this id.
            val waypoint = data.find { it.id == id } ?: return false

            // On a landscape tablet the parent shows the waypoint list. Otherwise the detail pager
            // opens at the marker's index in `markers`.
            if (isHorizontalTablet()) {

                // Open waypoint fragment
                if (view?.parent is WaypointInterface)
                    (view?.parent as WaypointInterface).scrollTo(waypoint)

            } else {

                // Open view pager fragment
                view?.showWaypointDetails(waypoint.name, waypoint.address, 0, markers.values.toList().indexOf(marker))
            }

            // Scroll view pager to selected waypoint
            view?.setPage(markers.values.toList().indexOf(marker), true)

            // True reports the tap as handled.
            return true
        }

        return false
    }

    /**
     * Same id lookup as `onMarkerClick` but with no effect on the view; it returns null for a null
     * marker or an empty map.
     */
    override fun getWaypointFromMarker(marker: RouteClusterItem?): ApiWaypoint? {

        if (marker != null && markers.isNotEmpty()) {

            // Find the waypoint id of the marker
            val selectedMarker: MutableMap<Long, RouteClusterItem> = mutableMapOf()
            for (item in markers) if (item.value == marker) selectedMarker[item.key] = item.value

            val id = selectedMarker.keys.first()
            return data.find { it.id == id }
        }

        return null
    }

    override fun onFabNavigate(position: Int) {

        // Runs under `job` so the menu is not opened after detach.
        GlobalScope.launch(Dispatchers.Main + job) {
            initBottomSheetMenu(position)
        }
    }

    override val language: String?
        get() = view?.language

    private suspend fun initBottomSheetMenu(position: Int) {

        // `position` must be a valid index into `data`, or this throws.
        val item = data[position]
        // A missing user or missing route owner is treated as id 0 before the two ids are
        // compared.
        val userId = apiProfile.getUser()?.id?.toLong() ?: 0L
        val isMyRoute = userId == (route?.userId ?: 0L)

        // Waits for `RouteClient` availability in a child coroutine and caches the result in
        // `canSendToCar` before opening the menu.
        GlobalScope.launch(Dispatchers.Main + job) {
            canSendToCar = routeClient.isAvailable()
            view?.openBottomSheetMenu(isMyRoute, item.type, canSendToCar, item.id)
        }
    }

    override fun onLocateMe(requestSettings: Boolean) {

        // With permission, the location request reports through three callbacks: one opens
        // location settings, one centers the map, one reports an error. Without permission, the
        // view asks for it.
        when {

            permissions.hasLocationPermission() -> {
                location.getCurrentKnownLocation(
                    { view?.openLocationSettings(it) },
                    { view?.centerMap(it) },
                    { view?.onLocationError() },
                    requestSettings = requestSettings
                )
            }
            else -> view?.requestLocationPermission()
        }
    }

    override fun onPermissionResult(requestCode: Int, canAskAgain: Boolean) {

        when (requestCode) {

            // After the user grants permission, the location request is retried with
            // `requestSettings` set to true. A denial that can still be asked again does nothing.
            // A permanent denial shows the rationale.
            REQUEST_CODE_PERMISSION_LOCATION -> {

                when {

                    permissions.hasLocationPermission() -> {
                        location.getCurrentKnownLocation(
                            { view?.openLocationSettings(it) },
                            { view?.centerMap(it) },
                            { view?.onLocationError() },
                            requestSettings = true
                        )
                    }

                    !canAskAgain -> view?.showLocationPermissionRationale()
                }
            }
        }
    }

    override fun updatePolyline(
        routeId: Long?,
        hashedRouteId: String?,
        shareToken: String?,
        animate: Boolean
    ) {
        // A null `routeId` skips loading entirely, even when a hash and token are supplied.
        if (routeId != null) {

            GlobalScope.launch(Dispatchers.Main + job) {

                // Clear map from old items
                markers.clear()
                // The map is emptied before the view is told to clear, so the view receives an
                // empty collection.
                view?.clearMap(markers)

                // Load data from network
                loadData(routeId, hashedRouteId, shareToken, animate)

                // Check for route client availability (for send to car)
                canSendToCar = routeClient.isAvailable()
            }
        }
    }

    override fun updateData(animate: Boolean) {
        // Reloads using the identifiers the view currently holds.
        updatePolyline(view?.routeId, view?.hashedRouteId, view?.shareToken, animate)
    }

    private suspend fun loadData(
        routeId: Long?,
        hashedRouteId: String?,
        shareToken: String?,
        animate: Boolean
    ) {

        showProgress(true)
        log("Loading data from network")

        // Get data from API
        route = when {

            // A non-empty hash together with a non-empty share token takes priority over the
            // numeric id.
            hashedRouteId != null && hashedRouteId.isNotEmpty()
                    && shareToken != null && shareToken.isNotEmpty() -> {

                // Load from hash when hashId and token are available
                loadByHash(hashedRouteId, shareToken)
            }

            routeId != null -> {

                // Otherwise, load by id
                loadById(routeId, if (shareToken.isNullOrEmpty())
                    preferences.getString(routeId.toString()) else null)
            }

            else -> null
        }

        // Hides progress when there is nothing to place. Otherwise it stays visible until all
        // markers are added.
        if (route?.waypoints == null) showProgress(false)

        // Add waypoint data to item
        route?.waypoints?.let { wp ->
            data = wp.filter { !(it.geoLat == null || it.geoLat == 0.0) }.toMutableList()

            log(data.size.toString() + " waypoints loaded")

            // Add markers and collect their bounds
            val builder = LatLngBounds.builder()
            var hasCoordinates = false
            for (waypoint in data) {

                if (waypoint.geoLat != null && waypoint.geoLong != null) {

                    // First and last are flagged only when there are at least two waypoints. For
                    // example, three waypoints get icon codes 1, 0, 2, while a single waypoint
                    // gets 0.
                    val isFirst: Boolean = data.first() == waypoint && data.size > 1
                    val isLast: Boolean = data.last() == waypoint && data.size > 1
                    val icon = if (isLast) 2 else if (isFirst) 1 else 0

                    val item = view?.addMapMarker(
                        waypoint.geoLat ?: 0.0, waypoint.geoLong ?: 0.0, waypoint.type ?: "",
                        icon, waypoint
                    )
                    // Only markers the view actually created count toward the bounds.
                    // `hasCoordinates` guards `build()`, which throws when no point was included.
                    if (item != null) {
                        markers[waypoint.id] = item
                        builder.include(LatLng(
                            waypoint.geoLat ?: 0.0, waypoint.geoLong ?: 0.0))
                        hasCoordinates = true
                    }
                }
            }

            // Set data in fragment
            view?.setMapMarkerFragments(data)

            showProgress(false)

            // Zoom to polyline
            if (hasCoordinates && animate) view?.zoomToPolyline(builder.build())

            // Set polyline
            val polyline = route?.extendedPolyline ?: route?.polyline
            if (polyline != null) {

                // Decode polyline to list of coordinates
                val decodedPolyline = PolyUtil.decode(polyline)

                if (decodedPolyline != null) {

                    // Create polyline options object for later update
                    val options = PolylineOptions().apply {
                        addAll(decodedPolyline)
                    }

                    // Post options to view
                    view?.drawPolyline(options)
                }
            }
        }
    }

    private suspend fun loadById(routeId: Long, etag: String?): ApiRoute? {
        return api.getRouteWithExtendedPolyline(routeId, etag)
    }

    private suspend fun loadByHash(hashedRouteId: String, shareToken: String): ApiRoute? {
        return api.getRouteByHash(hashedRouteId, shareToken)
    }

    override fun getMarker(position: Int): RouteClusterItem? {
        // Returns null when the index is out of range. Otherwise it returns the marker at that
        // insertion-order position.
        return if (position >= 0 && position < markers.keys.size) markers.values.toList()[position]
        else null
    }

    override fun getWaypointPosition(waypoint: ApiWaypoint): Int {
        // Index by equality in `data`, or -1 when the waypoint is absent.
        return data.indexOf(waypoint)
    }

    override fun onBindSubItem(waypoint: ApiWaypoint, holder: RoutePhotoAdapter.ViewHolder, position: Int) {
        // `position` here is a photo index within the waypoint, not a waypoint index.
        holder.setPhoto(waypoint.photos[position].urls?.medium)
    }

    override fun onSubItemClick(waypoint: ApiWaypoint, position: Int, type: Int) {
        // Photos without a medium URL are left out of the slider list.
        view?.openImageSlider(position, waypoint.photos.mapNotNull {
            it.urls?.medium })
    }

    override fun onGetItemSubCount(waypoint: ApiWaypoint): Int {
        return waypoint.photos.size
    }

    /**
     * Selecting a pager position acts like tapping that marker, then tells the view which marker
     * was clicked.
     */
    override fun toWaypoint(position: Int) {
        val item = getMarker(position)
        onMarkerClick(item)
        view?.markerClicked(item)
    }

    override fun getIcon(waypoint: ApiWaypoint?, selected: Boolean): BitmapDescriptor? {

        // Uses the same position code as `loadData`: 1 for the first waypoint, 2 for the last, 0
        // otherwise, and only when there are at least two waypoints.
        var icon = 0
        if (data.size > 1 && data[0] == waypoint) icon = 1
        if (data.size > 1 && data[data.size - 1] == waypoint) icon = 2

        return if (!selected) {

            // A description selects the "description" drawable family. The type picks the drawable
            // within it, and a null or unknown type falls back to the generic point-of-interest
            // icon.
            @DrawableRes val drawable: Int = if (waypoint?.description.isNullOrEmpty()) {
                when (waypoint?.type) {
                    "camping" -> R.drawable.ic_waypoint_map_camping_inactive
                    "partner" -> R.drawable.ic_waypoint_map_partner_inactive
                    "pitch" -> R.drawable.ic_waypoint_map_pitch_inactive
                    else -> R.drawable.ic_waypoint_map_poi_inactive
                }
            } else {
                when (waypoint?.type) {
                    "camping" -> R.drawable.ic_waypoint_map_camping_description_inactive
                    "partner" -> R.drawable.ic_waypoint_map_partner_description_inactive
                    "pitch" -> R.drawable.ic_waypoint_map_pitch_description_inactive
                    else -> R.drawable.ic_waypoint_map_poi_description_inactive
                }
            }

            val drawableIcon = ContextCompat.getDrawable(context, drawable)
            // The final argument marks the icon as inactive. `getActiveIcon` passes true for the
            // selected state.
            getMarkerIconFromDrawable(drawableIcon, icon, context, false)

        } else getActiveIcon(waypoint, icon)
    }

    /**
     * Builds the selected-state icon with the same type and description rules, using the active
     * drawables.
     */
    private fun getActiveIcon(item: ApiWaypoint?, type: Int): BitmapDescriptor? {

        @DrawableRes val drawable: Int = if (item?.description.isNullOrEmpty()) {
            when (item?.type) {
                "camping" -> R.drawable.ic_waypoint_map_camping
                "partner" -> R.drawable.ic_waypoint_map_partner
                "pitch" -> R.drawable.ic_waypoint_map_pitch
                else -> R.drawable.ic_waypoint_map_poi
            }
        } else {
            when (item?.type) {
                "camping" -> R.drawable.ic_waypoint_map_camping_description
                "partner" -> R.drawable.ic_waypoint_map_partner_description
                "pitch" -> R.drawable.ic_waypoint_map_pitch_description
                else -> R.drawable.ic_waypoint_map_poi_description
            }
        }

        val iconDrawable = ContextCompat.getDrawable(context, drawable)
        return getMarkerIconFromDrawable(iconDrawable, type, context, true)
    }

    override fun isTablet(): Boolean {
        return device.isTablet()
    }

    /**
     * Delegates to `Device`. In `onMarkerClick`, this decides between the parent's list and the
     * detail pager.
     */
    override fun isHorizontalTablet(): Boolean {
        return device.isTabletHorizontal()
    }
}
