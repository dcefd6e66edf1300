/*
 * Defines the contract between a map screen that shows a route's waypoints and the presenter that
 * drives it. The presenter loads route data through updatePolyline and updateData. It then tells
 * the view to clear the map, add markers, draw a polyline and zoom. The view passes marker taps,
 * permission results and page requests back to the presenter. The nested sub-presenter interfaces
 * let one presenter object back the waypoint pager and each page's photo list, which see it only
 * as SubPagerPresenter or SubPhotoPresenter.
 */
package com.welsalor.freeontour.main.routes.details.map

import android.location.Location
import androidx.fragment.app.Fragment
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.utils.Progressable
import com.welsalor.freeontour.utils.clustering.RouteClusterItem
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

interface RouteMapMvp {

    /**
     * Besides drawing, the view holds the identifiers a presenter needs to request a route: a
     * numeric id plus a hashed id and a share token, either of which may be null.
     */
    interface View : BaseView, Progressable {

        val hashedRouteId: String?

        val routeId: Long

        val shareToken: String?

        val language: String?

        val parent: Fragment?

        fun setPage(position: Int?, smoothScroll: Boolean = false)

        fun setMapMarkerFragments(waypoints: List<ApiWaypoint>)

        fun clearMap(markers: MutableMap<Long, RouteClusterItem>)

        fun drawPolyline(polylineOptions: PolylineOptions)

        fun requestLocationPermission()

        fun showLocationPermissionRationale()

        fun onLocationError()

        fun openLocationSettings(exception: ResolvableApiException)

        fun centerMap(location: Location)

        fun zoomToPolyline(bounds: LatLngBounds)

        fun showWaypointDetails(name: String?, address: String?, id: Int, index: Int)

        fun markerClicked(item: RouteClusterItem?)

        fun openImageSlider(position: Int, urls: List<String>)

        fun openBottomSheetMenu(isOwnRoute: Boolean, type: String?, canSendToCar: Boolean, waypointId: Long)

        fun showError(message: String)

        /**
         * Returns the created cluster item so the presenter can keep it, for example in the map it
         * later passes to clearMap.
         */
        fun addMapMarker(lat: Double, lon: Double, type: String, subType: Int, waypoint: ApiWaypoint): RouteClusterItem
    }

    /**
     * Extends both sub-presenters, so a single implementation serves the map, the pager pages and
     * the photo lists.
     */
    interface Presenter : BasePresenter<View>, SubPhotoPresenter, SubPagerPresenter {

        fun isTablet(): Boolean

        fun isHorizontalTablet(): Boolean

        fun updatePolyline(routeId: Long?, hashedRouteId: String?, shareToken: String?, animate: Boolean)

        fun onPermissionResult(requestCode: Int, canAskAgain: Boolean)

        fun getWaypointPosition(waypoint: ApiWaypoint): Int

        fun getMarker(position: Int): RouteClusterItem?

        fun getWaypointFromMarker(marker: RouteClusterItem?): ApiWaypoint?

        fun onMarkerClick(marker: RouteClusterItem?): Boolean

        fun toWaypoint(position: Int)

        fun updateData(animate: Boolean)

        fun onLocateMe(requestSettings: Boolean)

        fun getIcon(waypoint: ApiWaypoint?, selected: Boolean): BitmapDescriptor?

    }

    interface SubPhotoItem {
        fun setup(width: Int)
        fun setPhoto(url: String?)
    }

    interface SubPhotoPresenter: BasePresenter<View> {

        /**
         * Takes the concrete ViewHolder, which implements SubPhotoItem, so binding can call setup
         * and setPhoto on it.
         */
        fun onBindSubItem(waypoint: ApiWaypoint, holder: RoutePhotoAdapter.ViewHolder, position: Int)

        fun onGetItemSubCount(waypoint: ApiWaypoint): Int

        fun onSubItemClick(waypoint: ApiWaypoint, position: Int, type: Int)

    }

    /**
     * Inherits SubPhotoPresenter so WaypointPagerAdapter can hand the same presenter to each
     * page's RoutePhotoAdapter.
     */
    interface SubPagerPresenter: BasePresenter<View>, SubPhotoPresenter {

        val language: String?

        fun onFabNavigate(position: Int)

    }

}
