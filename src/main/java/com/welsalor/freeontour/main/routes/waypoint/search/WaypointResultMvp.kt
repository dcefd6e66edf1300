/*
 * Contract between the waypoint search screen, its presenter and the result rows. View gives
 * access to the screen, the map and the fragment arguments. Presenter receives user and map events
 * and returns coroutine Jobs for the asynchronous ones. Item is the row the presenter fills when
 * the list binds. In the code here, WaypointResultFragment implements View,
 * WaypointResultPresenter implements Presenter, and the adapter's ViewHolder implements Item.
 */
package com.welsalor.freeontour.main.routes.waypoint.search

import android.location.Geocoder
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.Language
import com.welsalor.freeontour.main.routes.waypoint.add.categories.WaypointFilter
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.utils.Progressable
import com.welsalor.freeontour.utils.clustering.WaypointClusterItem
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.libraries.places.api.net.PlacesClient
import kotlinx.coroutines.Job

/**
 * Groups the three roles so each side depends only on the interfaces.
 */
interface WaypointResultMvp {

    interface View : BaseNetworkView, Progressable, Language {

        fun getQuery(): String

        fun setQuery(query: String)

        fun showMap(show: Boolean)

        fun enableMyLocation(latLng: LatLng)

        fun onLocationError()

        fun requestLocationPermission()

        fun openLocationSettings(exception: ResolvableApiException)

        fun showLocationLoading()

        fun hideLocationLoading()

        fun zoomToBounds(bounds: LatLngBounds)

        fun zoomToLatLng(latLng: LatLng)

        fun showFilters(filter: WaypointFilter)

        fun notifyDataSetChanged()

        fun clearMap()

        fun clearClusters()

        fun addClusterItem(mapItemWaypoint: WaypointClusterItem)

        /**
         * The overload is chosen by the detail type fetched for the waypoint; the partner overload
         * uses a different layout with a small map.
         */
        fun openDialog(waypoint: ApiWaypointNew, pitch: ApiPitch)

        fun openDialog(waypoint: ApiWaypointNew, camping: ApiCamping)

        fun openDialog(waypoint: ApiWaypointNew, partner: ApiPartner)

        fun setFilterCount(count: Int)

        fun drawPolyline(polylineOptions: PolylineOptions)

        fun openMaps(geoLat: Double, geoLong: Double, name: String)

        fun showEmptyView(show: Boolean)

        fun broadcastWaypointSelected(waypoint: ApiWaypointNew)

        /**
         * Route data comes from the fragment arguments: an empty polyline means no route, and 0.0
         * coordinates count as unset.
         */
        fun getRoutePolyline(): String

        fun getRouteLatitude(): Double

        fun getRouteLongitude(): Double

        /**
         * Null until the map exists; the address search then stops, and the other sources search
         * without a bounding box.
         */
        fun getVisibleMapBounds(): LatLngBounds?

        fun getCurrentLocationWaypoint(): ApiWaypointNew?

        fun getGeoCoder(): Geocoder?

        fun getGeoDataClient(): PlacesClient?

    }

    interface Presenter : BaseNetworkPresenter<View>, BaseAdapterPresenter<Item> {

        fun onLocateMe()

        fun onToggleMap()

        fun onClose()

        fun onFilter()

        fun displayResults()

        fun updateFilter(query: String, filter: WaypointFilter?)

        /**
         * canAskAgain false, meaning no rationale would be shown, makes the presenter zoom to
         * Europe instead of locating.
         */
        fun onPermissionResult(requestCode: Int, canAskAgain: Boolean)

        fun onMarkerClick(marker: WaypointClusterItem?)

        /**
         * A negative position adds the waypoint last selected on the map instead of a list row.
         */
        fun onAdd(position: Int) : Job

        fun onAddWaypoint(apiWaypointNew: ApiWaypointNew): Job

        fun isHorizontalTablet() : Boolean

        fun drawPolyline(zoom: Boolean)

        fun showPartners() : Boolean

        /**
         * Returns the launched job; a new call cancels the running search, so calls made within
         * 200 ms of each other leave only the last.
         */
        fun searchWaypoints(query: String) : Job

    }

    interface Item {

        fun setSection(title: String, show: Boolean)

        fun setTitle(title: String?)

        fun setDescription(description: String?)

        fun setIcon(drawableId: Int)

        fun showTopDivider(show: Boolean)

        fun showBottomDivider(show: Boolean)

        /**
         * Binds the row's plus button to this position.
         */
        fun setPlusClickListener(position: Int)
    }
}
