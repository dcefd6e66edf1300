/*
 * Shows campings or pitches on a map by loading the user's favourite ids, searching for places
 * inside the visible map bounds, flagging the favourites and pushing the list to the view and to
 * an optional tablet presenter. The isCamping flag picks the branch in every load, notify and
 * details path. The query, the preselected id and the first-load flag together shape each reload.
 * Loads and toggles run as coroutines on the main dispatcher under a Job held in a field;
 * updateData and onMarkerClick swap that Job, and onDetach cancels the Job and the load that are
 * current at that time.
 */
package com.welsalor.freeontour.main.places.map

import com.algolia.search.saas.AbstractQuery
import com.algolia.search.saas.Query
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.location.LocationManager
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.places.landscape.PlacesTabletMvp
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_LOCATION
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlaceMapPresenter(
    private val preferences: Preferences,
    private val api: ApiManager,
    private val apiPlaces: ApiPlacesManager,
    private val location: LocationManager,
    private val permissions: Permissions,
    private val device: Device,
    private val filter: PlacesFilters,
    private val search: SearchManager
) : AbsBaseNetworkPresenter<PlaceMapMvp.View>(), PlaceMapMvp.Presenter {

    /**
     * Picks campings or pitches in loadData, notifyDataSetChanged, loadPlaceDetails,
     * showDetailsView and onFabDetailsClick; toggleCamping changes it and reloads.
     */
    private var isCamping = false
    private var placesTabletPresenter: PlacesTabletMvp.Presenter? = null
    private var selectedCamping: ApiCamping? = null
    private var selectedPitch: ApiPitch? = null
    private var job = Job()
    private var loadJob: Job? = null
    private var dataCamping: MutableList<ApiSearchCamping> = mutableListOf()
    private var dataPitch: MutableList<ApiSearchPitch> = mutableListOf()
    /**
     * A value of -1 means no place is preselected. Any value of 0 or more makes each finished load
     * click that marker, and stops the location callbacks from recentring the map.
     */
    private var id = -1L
    private var query = ""
    private var favoriteCampings: MutableList<Long> = mutableListOf()
    private var favoritePitches: MutableList<Long> = mutableListOf()
    /**
     * Stays true until the first load ends, so updateInitialLocation runs only once.
     */
    private var first = true
    /**
     * Passed to updateData after a location move; when it is false the visible results are kept.
     */
    private var shouldUpdateOnPan = true


    override fun setIsCamping(isCamping: Boolean) {
        this.isCamping = isCamping
    }

    override fun setId(id: Long) {
        this.id = id
    }

    /**
     * Each call replaces the held Job and cancels the previous load, so an older load cannot
     * overwrite newer results; a details load still running keeps its own Job. When shouldUpdate
     * is false the map keeps its current results.
     */
    override fun updateData(shouldUpdate: Boolean) {
        if (!shouldUpdate) return
        loadJob?.cancel()
        job = Job()
        loadJob = GlobalScope.launch(Dispatchers.Main + job) {
            loadData()
        }
    }

    override fun updateDataTablet() {
        view?.refreshData()
    }

    override fun setTabletPresenter(placesTabletPresenter: PlacesTabletMvp.Presenter?) {
        this.placesTabletPresenter = placesTabletPresenter
        placesTabletPresenter?.setMapPresenter(this)
        view?.onMovementListener()
    }

    /**
     * Favourites are fetched before the search because their ids go into the filter string. The id
     * list is also used afterwards to flag the matching results.
     */
    private suspend fun loadData() {

        // If there is no view or no bounds, the method returns before the progress indicator is
        // shown, so nothing is left spinning.
        val northEast = view?.getVisibleMapBounds()?.northeast ?: return
        val southWest = view?.getVisibleMapBounds()?.southwest ?: return

        showProgress(true)

        val geoRect = Query.GeoRect(
            AbstractQuery.LatLng(northEast.latitude, northEast.longitude),
            AbstractQuery.LatLng(southWest.latitude, southWest.longitude)
        )

        if (isCamping) {
            // Favorite camping ids
            favoriteCampings = mutableListOf()

            apiPlaces
                .getCampingFavorites()
                ?.favorites
                ?.forEach { it.relatedObject?.let { relatedObject ->
                    favoriteCampings.add(relatedObject.id)
                }}

            // Campings
            dataCamping = mutableListOf()

            dataCamping.addAll(
                search.searchCampings(query,filter.getAlgoliaFilterString(true,
                    favoriteCampings), true, filter.getAlgoliaFilterIndex(true), geoRect)
            )

            // indexOf > -1 is a membership test. For example, with favourites [3, 7], a result
            // with id 7 is found at index 1, so it is flagged and its favoriteCount rises by one.
            dataCamping.forEach {
                if (favoriteCampings.indexOf(it.id) > -1) {
                    it.favorited = true
                    it.favoriteCount += 1
                }
            }

            // The tablet presenter gets the new list before the view is notified further down.
            placesTabletPresenter?.onCampingReload(dataCamping)

            showProgress(false)

        } else {
            // Favorite pitch ids
            favoritePitches = mutableListOf()

            apiPlaces
                .getPitchFavorites()
                ?.favorites
                ?.forEach { it.relatedObject?.let { relatedObject ->
                    favoritePitches.add(relatedObject.id)
                }}

            // Pitches
            dataPitch = mutableListOf()

            dataPitch.addAll(
                search.searchPitches(query,filter.getAlgoliaFilterString(false,
                    favoritePitches), true, filter.getAlgoliaFilterIndex(false), geoRect)
            )

            dataPitch.forEach {
                if (favoritePitches.indexOf(it.id) > -1) {
                    it.favorited = true
                    it.favoriteCount += 1
                }
            }

            placesTabletPresenter?.onPitchesReload(dataPitch)
        }

        // With location permission, updateInitialLocation reaches updateData, which cancels this
        // load and queues a new one. The lines below contain no suspension point, so they still
        // run. The queued load starts after this one, so it sees first as false and does not
        // repeat this step.
        if (first) {
            updateInitialLocation(true)
            first = false
        }

        showProgress(false)
        notifyDataSetChanged()

        // Reselects the preselected place after each reload so its marker stays active.
        if (id > -1) view?.clickMarker(id)
    }

    private suspend fun loadCampingFromNetwork(id: Long): ApiCamping? {
        return apiPlaces.getCamping(id)
    }

    private suspend fun loadPitchFromNetwork(id: Long): ApiPitch? {
        return apiPlaces.getPitch(id)
    }

    private fun notifyDataSetChanged() {
        if (isCamping) {
            view?.notifyCampingDataSetChanged(dataCamping)
        } else {
            view?.notifyPitchDataSetChanged(dataPitch)
        }
        // This shows the empty view when the active list is empty and hides it otherwise.
        if ((isCamping && dataCamping.isEmpty()) || (!isCamping && dataPitch.isEmpty())) {
            view?.showEmptyView(true)
        } else {
            view?.showEmptyView(false)
        }
    }

    /**
     * Clears the lists and the selection without telling the view; the next updateData fills them
     * again.
     */
    override fun onMapReady() {

        dataCamping.clear()
        dataPitch.clear()

        selectedPitch = null
        selectedCamping = null
    }

    override fun markersLoaded() {}

    override fun onDetach() {
        super.onDetach()
        job.cancel()
        loadJob?.cancel()
    }

    /**
     * Each toggle returns its Job so the caller can wait for it or cancel it. After the request,
     * the view redraws the details from the same object.
     */
    override fun onLikeToggle(camping: ApiCamping): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            camping.toggleLike(api)
            view?.showCampingDetails(camping)
        }
    }

    override fun onLikeToggle(pitch: ApiPitch): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            pitch.toggleLike(api)
            view?.showPitchDetails(pitch)
        }
    }

    override fun onFavoriteToggle(camping: ApiCamping): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            camping.toggleFavorite(api)
            view?.showCampingDetails(camping)
        }
    }

    override fun onFavoriteToggle(pitch: ApiPitch): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            pitch.toggleFavorite(api)
            view?.showPitchDetails(pitch)
        }
    }

    /**
     * Installs a new Job without cancelling the old one. The details panel is shown here only when
     * no tablet presenter is set; on a tablet, openDetailsViewTablet handles it instead.
     */
    override fun onMarkerClick(placeId: Long): Boolean {
        job = Job()
        GlobalScope.launch(Dispatchers.Main + job) {
            loadPlaceDetails(placeId)
            if (placesTabletPresenter == null) {
                showDetailsView()
            }
        }
        return true
    }

    /**
     * If the network returns null, the previous selection and the view stay as they were.
     * Otherwise the tablet is told about the loaded id first, and then the marker is clicked.
     */
    private suspend fun loadPlaceDetails(id: Long) {

        showProgress(true)

        if (!isCamping) {
            val pitch = loadPitchFromNetwork(id)
            if (pitch != null) {
                selectedPitch = pitch
                openDetailsViewTablet(selectedPitch!!.id)
                if (selectedPitch != null) {
                    view?.clickMarker(id)
                }
            }
        } else {
            val camping = loadCampingFromNetwork(id)
            if (camping != null) {
                selectedCamping =
                    camping
                openDetailsViewTablet(selectedCamping!!.id)
                if (selectedCamping != null) {
                    view?.clickMarker(id)
                }
            }
        }

        showProgress(false)
    }

    private fun openDetailsViewTablet(id: Long) {
        placesTabletPresenter?.openDetails(id)
    }

    private fun showDetailsView() {
        val camping = selectedCamping
        val pitch = selectedPitch

        if (isCamping && camping != null) {
            view?.showCampingDetails(camping)
        } else if (!isCamping && pitch != null) {
            view?.showPitchDetails(pitch)
        }
    }

    override fun deselectCamping() {
        selectedCamping = null
    }

    override fun onFabDetailsClick() {

        // When nothing is selected, the id falls back to 0 and is still passed to the details
        // screen.
        val id = if (isCamping) {
            selectedCamping?.id ?: 0
        } else {
            selectedPitch?.id ?: 0
        }

        view?.openCampingDetailsScreen(id, isCamping)
    }

    /**
     * Without permission, the map is centred on a fixed default point and no location request is
     * made.
     */
    override fun updateInitialLocation(requestSettings: Boolean) {
        if (permissions.hasLocationPermission()) {
            goToCurrentLocation(400, requestSettings)
        } else {
            val center = LatLng(48.539341, 7.369094)
            view?.centerMap(center, 1500)
        }
    }

    override fun goToCurrentLocation(radiusInKm: Int) {
        goToCurrentLocation(radiusInKm, true)
    }

    /**
     * The first callback receives a status and opens the location settings. The second callback
     * recentres only when no place is preselected. updateData runs right after the request, not
     * when the location arrives, so that load uses the bounds visible at that moment.
     */
    private fun goToCurrentLocation(radiusInKm: Int, requestSettings: Boolean) {
        if (permissions.hasLocationPermission()) {
            location.getCurrentKnownLocation({ status ->
                view?.openLocationSettings(status) }, { location ->
                if (id < 0L) view?.centreMap(location, radiusInKm)
            }, requestSettings = requestSettings
            )
            updateData(shouldUpdateOnPan)
        } else {
            view?.requestLocationPermission()
        }
    }

    /**
     * Only the location request code is handled; other codes do nothing. Whether permission was
     * granted or refused, a reload follows under the pan flag.
     */
    override fun onPermissionResult(requestCode: Int, canAskAgain: Boolean) = when (requestCode) {
        REQUEST_CODE_PERMISSION_LOCATION -> {
            if (permissions.hasLocationPermission()) {
                location.getCurrentKnownLocation({ status -> view?.openLocationSettings(status) },
                    { location -> if (id < 0L) view?.centreMap(location, 15) },
                    requestSettings = true)
            } else if (!canAskAgain) view?.showLocationPermissionRationale()
            updateData(shouldUpdateOnPan)
        }
        else -> {
        }
    }

    override fun isTablet() = device.isTablet()

    /**
     * Forces a reload whatever the pan flag is, so switching type always refreshes the list.
     */
    override fun toggleCamping(isCamping: Boolean) {
        setIsCamping(isCamping)
        updateData(true)
    }

    override fun mapMarkerClickedTablet(placeId: Long) {
        view?.clickMarker(placeId)
    }

    override fun closeDetails() {
        view?.closeDetails()
    }

    /**
     * The stored query is used by every later search until it is replaced.
     */
    override fun searchQuery(query: String) {
        this.query = query
        updateData(true)
    }

    override fun shouldUpdateOnPan(shouldUpdate: Boolean) {
        shouldUpdateOnPan = shouldUpdate
    }

    /**
     * Only checks that the key is present; the token's value is not read.
     */
    override fun isAuthorised() =
        preferences.has("keyAccessToken")
}
