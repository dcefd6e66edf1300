/*
 * Defines the contract between the place map screen and its presenter, with the view and presenter
 * side as nested interfaces. The presenter takes input from the view (search text, the
 * camping/pitch toggle, pan updates, marker clicks, permission results, map readiness) and drives
 * the view back through the view's methods. Those calls can show progress or the empty state, move
 * the camera, push camping or pitch search results, and open or close details. On tablets, each
 * side can be handed a PlacesTabletMvp.Presenter to coordinate with.
 */
package com.welsalor.freeontour.main.places.map

import android.location.Location
import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.main.places.landscape.MapState
import com.welsalor.freeontour.main.places.landscape.PlacesTabletMvp
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.Job

interface PlaceMapMvp {
  interface View : BaseNetworkView, OnboardingCarousel {
    fun getMapState(): MapState
    fun getVisibleMapBounds(): LatLngBounds?
    fun showProgress(show: Boolean)
    fun onMovementListener()
    fun requestLocationPermission()
    fun showLocationPermissionRationale()
    fun onLocationError()
    fun showEmptyView(show: Boolean)
    fun openCampingDetailsScreen(campingId: Long, isCamping: Boolean)
    fun refreshData()
    fun openLocationSettings(exception: ResolvableApiException)
    fun notifyCampingDataSetChanged(data: List<ApiSearchCamping>)
    fun notifyPitchDataSetChanged(data: List<ApiSearchPitch>)
    /**
     * Takes an Android Location, while centerMap below takes a LatLng, so callers can centre the
     * map from either type with a radius in kilometres.
     */
    fun centreMap(location: Location, radiusInKm: Int)
    fun centerMap(location: LatLng, radiusInKm: Int)
    fun showCampingDetails(camping: ApiCamping)
    fun showPitchDetails(pitch: ApiPitch)
    fun closeDetails()
    fun clickMarker(id: Long)
    fun setTabletPresenter(placesTabletPresenter: PlacesTabletMvp.Presenter)
  }

  interface Presenter : BaseNetworkPresenter<View>, Authorisation {
    /**
     * Unlike the view's version, this takes a nullable presenter, so the tablet presenter can be
     * cleared by passing null.
     */
    fun setTabletPresenter(placesTabletPresenter: PlacesTabletMvp.Presenter?)
    fun searchQuery(query: String)
    fun toggleCamping(isCamping: Boolean)
    fun updateData(shouldUpdate: Boolean)
    fun updateInitialLocation(requestSettings: Boolean)
    fun shouldUpdateOnPan(shouldUpdate: Boolean)
    fun goToCurrentLocation(radiusInKm: Int)
    fun setId(id: Long)
    fun setIsCamping(isCamping: Boolean)
    /**
     * The Boolean result is returned to the caller, so the presenter decides whether the marker
     * click counts as handled.
     */
    fun onMarkerClick(placeId: Long): Boolean
    fun mapMarkerClickedTablet(placeId: Long)
    /**
     * These toggles return the coroutine Job, so callers can cancel or wait on the network update.
     */
    fun onFavoriteToggle(camping: ApiCamping): Job
    fun onFavoriteToggle(pitch: ApiPitch): Job
    fun onLikeToggle(camping: ApiCamping): Job
    fun onLikeToggle(pitch: ApiPitch): Job
    fun onPermissionResult(requestCode: Int, canAskAgain: Boolean)
    fun onFabDetailsClick()
    fun deselectCamping()
    fun onMapReady()
    fun markersLoaded()
    fun closeDetails()
    fun updateDataTablet()
    fun isTablet(): Boolean
  }
}
