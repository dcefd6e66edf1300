/*
 * Presenter for the waypoint search. Each search resets the results, then starts up to four source
 * searches: Places addresses, campings, pitches and partners. They run as child coroutines of one
 * search job, add to data (map markers) and listData (list rows), and each calls displayResults
 * when done. searchThreads counts the sources still running; displayResults lowers it, and only
 * when it reaches zero are markers added and the progress hidden. The map's camera-idle action
 * also calls displayResults. All coroutines run on Main inside job, while the blocking Places
 * calls move to Default.
 */
package com.welsalor.freeontour.main.routes.waypoint.search

import android.content.Context
import android.location.Address
import com.algolia.search.saas.AbstractQuery
import com.algolia.search.saas.Query
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.extensions.getWaypointIcon
import com.welsalor.freeontour.extensions.getWaypointMapIcon
import com.welsalor.freeontour.location.LocationManager
import com.welsalor.freeontour.main.routes.waypoint.add.categories.WaypointFilter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.R
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.EUROPE_NORTH_WEST
import com.welsalor.freeontour.utils.EUROPE_SOUTH_EAST
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_LOCATION
import com.welsalor.freeontour.utils.clustering.WaypointClusterItem
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.maps.android.PolyUtil
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlin.coroutines.coroutineContext

class WaypointResultPresenter(private val context: Context,
                              private val search: SearchManager,
                              private val location: LocationManager,
                              private val permissions : Permissions,
                              private val device: Device,
                              private val preferences: Preferences,
                              private val apiPlaces: ApiPlacesManager,
                              private val api: ApiManager) : AbsBaseNetworkPresenter<WaypointResultMvp.View>(),
        WaypointResultMvp.Presenter {

    /**
     * Number of disabled categories, recomputed by updateFilter; it lowers the expected number of
     * searches.
     */
    private var filterCount = 0
    private var geoClient: PlacesClient? = null
    /**
     * Searches still running in the current round; set before they launch and lowered by
     * displayResults.
     */
    private var searchThreads = 0
    /**
     * Waypoint from the last marker tap; onAdd with a negative position adds it.
     */
    private var selectedWaypoint: ApiWaypointNew? = null
    /**
     * Parent of every coroutine started here.
     */
    private var job: CompletableJob = Job()
    /**
     * Current search coroutine; cancelling it also cancels the source searches launched with its
     * job as their parent.
     */
    private var searchJob: Job? = null
    /**
     * data feeds markers and centring, listData feeds the list; each source caps the two
     * separately.
     */
    private var data: MutableList<ApiWaypointNew> = arrayListOf()
    private var listData: MutableList<ApiWaypointNew> = arrayListOf()
    /**
     * Row where each type's section starts in listData, or -1 when the type is absent;
     * updateSections sets them.
     */
    private var addressIndex = -1
    private var campingIndex = -1
    private var filter = WaypointFilter(true, true, true, true, false, true)
    private var isMapShown = true
    private var pitchIndex = -1
    private var partnerIndex = -1
    /**
     * Maps each cluster item to the objectId of its waypoint, which is null for address results;
     * cleared on each search.
     */
    private val markers: HashMap<WaypointClusterItem, Long?> = hashMapOf()

    override fun onAttach(view: WaypointResultMvp.View) {
        super.onAttach(view)
        geoClient = view.getGeoDataClient()
    }

    override fun onClose() {
        getView()?.exit()
    }

    override fun searchWaypoints(query: String) = GlobalScope.launch(Main + job) {
        // A new search cancels the previous one, with the source searches it launched, so their
        // results don't reach the fresh lists.
        searchJob?.cancel()
        searchJob = coroutineContext.job
        // Any call within 200 ms cancels this one during the delay; yield checks for cancellation
        // once more before the results are reset.
        delay(200)
        yield()

        // Reset before any source starts; clearMap also removes the route line, so it is drawn
        // again here without zooming.
        data = mutableListOf()
        listData = mutableListOf()
        markers.clear()
        selectedWaypoint = null
        getView()?.clearMap()
        drawPolyline(false)
        showProgress(true)

        // With the favorites flag on, campings and pitches are limited to favorite ids as an OR
        // group, such as "(id: 3 OR id: 7)", which then joins the filter list.
        var pitchesQuery = ""
        var campingsQuery = ""
        if (filter.favo) {
            val pitchFavos = arrayListOf<String>()
            apiPlaces.getPitchFavorites()?.favorites?.forEach {
                it.relatedObject?.let { related -> pitchFavos += "id: ${related.id}" }
            }
            pitchesQuery = "(" + pitchFavos.joinToString(" OR ") + ")"

            val campingFavos = arrayListOf<String>()
            apiPlaces.getCampingFavorites()?.favorites?.forEach {
                it.relatedObject?.let { related -> campingFavos += "id: ${related.id}" }
            }
            campingsQuery = "(" + campingFavos.joinToString(" OR ") + ")"
        }

        // Expected number of displayResults calls: 4 with partners or 3 without, minus the
        // disabled categories. When partners are hidden, a disabled partner flag still counts in
        // filterCount, so 1 is added back. For example, with partners hidden and addresses and
        // partners off: 3 - 2 + 1 = 2, matching the campings and pitches searches.
        searchThreads = (if (showPartners()) AMOUNT_OF_SEARCHES else AMOUNT_OF_SEARCHES_WITHOUT_PARTNERS) - filterCount + (if (!showPartners() && !filter.partners) 1 else 0)

        // Each call starts a child coroutine and returns at once, so the sources run side by side
        // and finish in any order.
        if (filter.addresses) {
            searchAddresses(query)
        }
        if (filter.campings) {
            searchCampings(query, campingsQuery)
        }
        if (filter.pitches) {
            searchPitches(query, pitchesQuery)
        }

        if (filter.partners && showPartners()) {
            searchPartners(query)
        }
    }

    /**
     * With zoom false, only the route line is redrawn. With zoom true, the camera also moves to
     * the route, to a single point, to the stored route coordinates, or to the user when none of
     * these is usable.
     */
    override fun drawPolyline(zoom: Boolean) {
        val builder = LatLngBounds.builder()

        // Without a route polyline, locate the user instead
        if (getView()?.getRoutePolyline().isNullOrEmpty() && zoom) {
            onLocateMe()
            return
        }

        // Zoom to the coordinates if the route has only one poi
        if (getView()?.getRoutePolyline()?.contains("single_waypoint") == true && zoom) {
            // The text after "single_waypoint" is split at a hyphen that follows a digit, so a
            // minus sign survives: "48.1--2.5" becomes "48.1" and "-2.5".
            val strCoord = getView()?.getRoutePolyline()?.removePrefix("single_waypoint")?.split(Regex("(?<=\\d)-"))
            strCoord?.let {
                if (it.size >= 2) {
                    // Empty parts count as 0.
                    val lat = if (strCoord[LAT].isEmpty()) "0" else strCoord[LAT]
                    val lon = if (strCoord[LON].isEmpty()) "0" else strCoord[LON]
                    getView()?.zoomToLatLng(LatLng(lat.toDouble(), lon.toDouble()))
                    return
                }
            }

        } else if (!getView()?.getRoutePolyline().isNullOrEmpty() && getView()?.getRoutePolyline()?.contains("single_waypoint") == false) {

            // Draw the route polyline
            val decodedPoly = PolyUtil.decode(getView()?.getRoutePolyline())
            // An empty decoded line falls back to the stored route coordinates, and then to the
            // user's location.
            if (decodedPoly.isNotEmpty()) {
                val polyOptions = PolylineOptions()
                polyOptions.addAll(decodedPoly)
                getView()?.drawPolyline(polyOptions)

                if (zoom) {
                    // Points at exactly 0.0 are treated as missing and left out of the bounds; if
                    // none remain, the user is located instead.
                    decodedPoly.filter { it.latitude != 0.0 && it.longitude != 0.0 }.apply {
                        if (isEmpty()) {
                            onLocateMe()
                        } else {
                            forEach {
                                builder.include(LatLng(it.latitude, it.longitude))
                            }
                            getView()?.zoomToBounds(builder.build())
                        }
                    }
                }

            } else if (zoom) {
                val lat = getView()?.getRouteLatitude() ?: 0.0
                val lon = getView()?.getRouteLongitude() ?: 0.0
                if (lat != 0.0 && lon != 0.0) {
                    getView()?.zoomToLatLng(LatLng(lat, lon))
                } else {
                    onLocateMe()
                }
            }
        }
    }

    /**
     * Partners are shown unless the configuration for the current language turns them off; with no
     * view or configuration the answer is true.
     */
    override fun showPartners(): Boolean {
        return getView()?.getLanguageConfiguration()?.getCurrentTranslation(
                preferences.getLanguage())?.features?.partners ?: true
    }

    /**
     * A negative position means the marker selected on the map; otherwise it is the list row.
     * Adding broadcasts the waypoint and closes the screen.
     */
    override fun onAdd(position: Int) = GlobalScope.launch(Main + job) {
        val waypoint = if (position < 0) selectedWaypoint else listData[position]
        waypoint?.let {
            getView()?.broadcastWaypointSelected(it)
            getView()?.exit()
        }
    }

    override fun onAddWaypoint(apiWaypointNew: ApiWaypointNew) = GlobalScope.launch(Main + job) {
        getView()?.broadcastWaypointSelected(apiWaypointNew)
        getView()?.exit()
    }

    /**
     * Showing the map again fits the camera to the current results.
     */
    override fun onToggleMap() {
        isMapShown = !isMapShown
        getView()?.showMap(isMapShown)
        if (isMapShown) {
            centerMap()
        }
    }

    override fun onFilter() {
        getView()?.showFilters(filter)
    }

    /**
     * A null filter is ignored. filterCount counts the disabled categories; with only pitches off
     * it is 1. It feeds both the toolbar badge and the expected search count.
     */
    override fun updateFilter(query: String, filter: WaypointFilter?) {
        filter?.let {
            this.filter = it

            filterCount = 0
            if (!it.addresses) ++filterCount
            if (!it.campings) ++filterCount
            if (!it.pitches) ++filterCount
            if (!it.partners) ++filterCount
            getView()?.setFilterCount(filterCount)

            searchWaypoints(query)
        }
    }

    /**
     * A header and top divider appear only on the first row of each type. The bottom divider goes
     * on the last row, or on a row whose next row starts a section. With camping, camping, geo,
     * row 1 gets one.
     */
    override fun onBindItem(presenterView: WaypointResultMvp.Item, position: Int) {
        val waypoint = listData[position]
        val sectionTitle = getSectionTitle(position)

        presenterView.setPlusClickListener(position)
        presenterView.setSection(sectionTitle, sectionTitle.isNotEmpty())
        presenterView.setTitle(waypoint.name)
        presenterView.setDescription(waypoint.address)
        presenterView.setIcon(getWaypointIcon(waypoint.type, true))
        presenterView.showTopDivider(sectionTitle.isNotEmpty())
        presenterView.showBottomDivider(position == listData.size - 1
                || position < listData.size - 1 && getSectionTitle(position + 1).isNotEmpty())
    }

    override fun onGetItemCount() = listData.size

    /**
     * The position is checked because the list may be replaced between binding and the tap.
     */
    override fun onItemClick(position: Int, itemType: Int) {
        if (position >= 0 && position < listData.size) {
            openDialog(listData[position])
        }
    }

    /**
     * A marker that matches no result still gives a waypoint, built from its reverse-geocoded
     * address.
     */
    override fun onMarkerClick(marker: WaypointClusterItem?) {
        val waypoint = getWaypointFromMarker(marker)
        waypoint?.let {
            selectedWaypoint = it
            openDialog(it)
        }
    }

    /**
     * No stable ids and a single row type.
     */
    override fun onGetItemId(position: Int) = 0L

    override fun onGetItemType(position: Int) = 0

    override fun isHorizontalTablet() = device.isTabletHorizontal()

    /**
     * Fetches the details for the waypoint's type and opens the matching dialog; a null fetch ends
     * the coroutine with no dialog, and geo waypoints open none. A missing objectId is sent as 0.
     */
    private fun openDialog(waypoint: ApiWaypointNew) = GlobalScope.launch(Main + job) {
        when (waypoint.type) {
            "partner" -> {
                getView()?.openDialog(
                        waypoint, api.getPartner(waypoint.objectId ?: 0L) ?: return@launch)
            }
            "pitch" -> {
                getView()?.openDialog(
                        waypoint, apiPlaces.getPitch(waypoint.objectId ?: 0L) ?: return@launch)
            }
            "camping" -> {
                getView()?.openDialog(
                        waypoint, apiPlaces.getCamping(waypoint.objectId ?: 0L) ?: return@launch)
            }
        }
    }

    /**
     * The first callback receives an exception that is passed to openLocationSettings, the second
     * a position, the third handles the error case, and the fourth shows the loading state. All
     * but the position callback zoom to Europe first, so the camera has a view while the location
     * is pending.
     */
    override fun onLocateMe() {
        if (permissions.hasLocationPermission()) {
            location.getCurrentKnownLocation({
                zoomToEurope()
                getView()?.openLocationSettings(it)
            }, {
                getView()?.enableMyLocation(LatLng(it.latitude, it.longitude))
                getView()?.hideLocationLoading()
            }, {
                zoomToEurope()
                getView()?.onLocationError()
                getView()?.hideLocationLoading()
            }, {
                zoomToEurope()
                getView()?.showLocationLoading()
            }, true)
        } else {
            // Without permission, ask for it; onPermissionResult takes over once the user answers.
            getView()?.requestLocationPermission()
        }
    }

    private fun zoomToEurope() {
        val builder = LatLngBounds.builder()
        builder.include(EUROPE_NORTH_WEST)
        builder.include(EUROPE_SOUTH_EAST)
        getView()?.zoomToBounds(builder.build())
    }

    /**
     * Once granted, the user is located without zooming to Europe first and settings problems are
     * ignored. A denial with no rationale zooms to Europe; a denial that can be asked again does
     * nothing.
     */
    override fun onPermissionResult(requestCode: Int, canAskAgain: Boolean) {
        when (requestCode) {
            REQUEST_CODE_PERMISSION_LOCATION -> {
                if (permissions.hasLocationPermission()) {
                    location.getCurrentKnownLocation({ }, {
                        getView()?.enableMyLocation(LatLng(it.latitude, it.longitude))
                        getView()?.hideLocationLoading()
                    }, {
                        zoomToEurope()
                        getView()?.hideLocationLoading()
                    }, {
                        getView()?.showLocationLoading()
                    }, true)
                } else if (!canAskAgain) {
                    zoomToEurope()
                }
            }
        }
    }

    /**
     * Runs as a child of the calling search's job, so a new search cancels it. Without visible
     * bounds, it reports itself finished through displayResults and stops.
     */
    private suspend fun searchAddresses(searchString: String) = GlobalScope.launch(Main + coroutineContext.job) {
        val northeast =
                getView()?.getVisibleMapBounds()?.northeast ?: run { displayResults(); return@launch }
        val southwest =
                getView()?.getVisibleMapBounds()?.southwest ?: run { displayResults(); return@launch }

        val bounds = LatLngBounds.builder().include(northeast).include(southwest).build()
        proceedWithSearching(searchString, bounds)
    }

    private suspend fun proceedWithSearching(searchString: String, bounds: LatLngBounds) {
        val client = geoClient ?: return
        // The visible region only biases Places results when the map is shown; with the map
        // hidden, the query has no location bias.
        val request: FindAutocompletePredictionsRequest = if (isMapShown) {
            val rectBounds = RectangularBounds.newInstance(bounds)

            FindAutocompletePredictionsRequest.builder()
                    .setTypeFilter(TypeFilter.GEOCODE)
                    .setQuery(searchString)
                    .setLocationBias(rectBounds)
                    .build()
        } else {
            FindAutocompletePredictionsRequest.builder()
                    .setTypeFilter(TypeFilter.GEOCODE)
                    .setQuery(searchString)
                    .build()
        }

        // Get the predictions for the request built above
        val results: FindAutocompletePredictionsResponse? = withContext(Default) {
            // Tasks.await blocks and throws on the main thread, so it runs on Default.
            try {
                Tasks.await(client.findAutocompletePredictions(request))
            } catch (e: Exception) {
                null
            }
        }
        // A failed request still reports the source as finished.
        if (results == null) displayResults() else {
            if (results.autocompletePredictions.size > 0) {

                // For each prediction get the longitude and latitude
                for (prediction in results.autocompletePredictions) {
                    // Predictions are fetched one after another; one whose place fetch fails is
                    // still added, just without coordinates, so it gets no marker.
                    val waypoint = reverseGeocodeResult(prediction)
                    if (waypoint != null) {
                        data.add(waypoint)
                        listData.add(waypoint)
                    } else {
                        return
                    }
                }
                displayResults()

            } else {
                // An empty prediction list still counts the search as finished through
                // displayResults.
                displayResults()
            }
        }
    }

    /**
     * Builds a geo waypoint from the prediction's texts, and adds coordinates and country only
     * when the place fetch succeeds.
     */
    private suspend fun reverseGeocodeResult(
            thePrediction: AutocompletePrediction?): ApiWaypointNew? {
        if (thePrediction == null) {
            return null
        }
        val client = geoClient ?: return null

        // Get the geo coordinates from the selected place
        val placeRequest: FetchPlaceResponse? = withContext(Default) {
            try {
                Tasks.await(client.fetchPlace(FetchPlaceRequest.newInstance(thePrediction.placeId,
                        listOf(Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS))))
            } catch (e: Exception) {
                null
            }
        }
        val googlePlaceId = thePrediction.placeId
        val googlePlaceName = thePrediction.placeId
        // Passing null as the style gives plain text; the secondary text serves as both address
        // and description.
        val name = thePrediction.getPrimaryText(null).toString()
        val address = thePrediction.getSecondaryText(null).toString()
        val description = thePrediction.getSecondaryText(null).toString()

        var result = ApiWaypointNew(
                placeId = googlePlaceId,
                name = name,
                address = address,
                description = description,
                type = "geo"
        )

        // Add geo coordinates and country to the search result
        if (placeRequest != null) {
            // If the place has no coordinates, latLng!! throws inside the try, and the version
            // without coordinates is kept.
            try {
                var country: String? = null
                // Country is the name of the last component whose types include "country".
                placeRequest.place.addressComponents?.asList()?.let {
                    for (component in it) {
                        if (component.types.contains("country")) {
                            country = component.name
                        }
                    }
                }

                result = ApiWaypointNew(
                        placeId = googlePlaceId,
                        name = name,
                        address = address,
                        country = country,
                        description = description,
                        geoLat = placeRequest.place.latLng!!.latitude,
                        geoLong = placeRequest.place.latLng!!.longitude,
                        type = "geo"
                )

            } catch (e: Exception) {
            }
        }

        return result
    }

    /**
     * Filters always include visible_on_search:true, plus the favorite id group when one is given.
     */
    private suspend fun searchCampings(query: String, favoFilter: String = "") = GlobalScope.launch(Main + coroutineContext.job) {
        val filter = mutableListOf("visible_on_search:true")
        if (favoFilter.isNotEmpty()) {
            filter += favoFilter
        }

        // With the map hidden, no bounding box is sent; with it shown, the visible box is sent,
        // which is null before the map exists.
        val data = if (!isMapShown) {
            search.searchCampings(query, filter, true)
        } else {
            search.searchCampings(query, filter, true, "", getBoundingBox())
        }

        // The address comes from the current language's translation, or is empty without one.
        val waypoints = data.map {
            ApiWaypointNew(
                    objectId = it.id,
                    name = it.name,
                    address = it.getCurrentTranslation(preferences.getLanguage())?.address ?: "",
                    country = it.country?.iso31662,
                    description = it.description,
                    geoLat = it.geoLat,
                    geoLong = it.geoLong,
                    type = "camping",
                    campsiteIsPartner = it.partner
            )
        }

        // Limit the number of markers and list entries
        val amount = getAmountOfMarkerItems()
        // this@ is needed because the local data shadows the field.
        this@WaypointResultPresenter.data.addAll(waypoints.take(amount))
        listData.addAll(waypoints.take(getAmountOfListItems()))
        // Reports this source as finished.
        displayResults()
    }

    private suspend fun searchPitches(query: String, favoFilter: String = "") = GlobalScope.launch(Main + coroutineContext.job) {
        val filter = mutableListOf("visible_on_search:true")
        if (favoFilter.isNotEmpty()) {
            filter += favoFilter
        }

        val data = if (!isMapShown) {
            search.searchPitches(query, filter, true)
        } else {
            search.searchPitches(query, filter, true, "", getBoundingBox())
        }

        // Unlike campings, a missing translation leaves the address null, which hides the row's
        // description.
        val waypoints = data.map {
            ApiWaypointNew(
                    objectId = it.id,
                    name = it.name,
                    address = it.getCurrentTranslation(preferences.getLanguage())?.address,
                    country = it.country?.iso31662,
                    description = it.description,
                    geoLat = it.geoLat,
                    geoLong = it.geoLong,
                    type = "pitch"
            )
        }

        // Limit the number of markers and list entries
        val amount = getAmountOfMarkerItems()
        this@WaypointResultPresenter.data.addAll(waypoints.take(amount))
        listData.addAll(waypoints.take(getAmountOfListItems()))
        displayResults()
    }

    /**
     * Partners are filtered by language and kept only if they have a translation for the current
     * language, which supplies their name and description.
     */
    private suspend fun searchPartners(query: String) = GlobalScope.launch(Main + coroutineContext.job) {
        val data = if (!isMapShown) {
            search.searchPartners(query, getFilter(), true)
        } else {
            val boundingBox = getBoundingBox()
            search.searchPartners(query, getFilter(), true, boundingBox)
        }

        val language = preferences.getLanguage()
        val waypoints = data.filter { it.getCurrentTranslation(language) != null }.map {
            ApiWaypointNew(
                    objectId = it.id,
                    name = it.getCurrentTranslation(language)?.name,
                    address = it.address,
                    description = it.getCurrentTranslation(language)?.description,
                    geoLat = it.geoLat,
                    geoLong = it.geoLong,
                    type = "partner",
                    partnerOnline = it.online
            )
        }

        // Limit the number of markers and list entries
        val amount = getAmountOfMarkerItems()
        this@WaypointResultPresenter.data.addAll(waypoints.take(amount))
        listData.addAll(waypoints.take(getAmountOfListItems()))
        displayResults()
    }

    /**
     * Partners must be available in the current language and visible in search.
     */
    private fun getFilter(): List<String> {
        return listOf("available_translations:${preferences.getLanguage()}", "visible_on_search:true")
    }

    /**
     * Visible map box from its north-east and south-west corners; null before the map exists.
     */
    private fun getBoundingBox(): Query.GeoRect? {
        val northeast = getView()?.getVisibleMapBounds()?.northeast ?: return null
        val southwest =
                getView()?.getVisibleMapBounds()?.southwest ?: return null
        return Query.GeoRect(AbstractQuery.LatLng(northeast.latitude, northeast.longitude),
                AbstractQuery.LatLng(southwest.latitude, southwest.longitude))
    }

    /**
     * Every call lowers searchThreads, clears the clusters and re-sorts the list, but markers are
     * added back and progress hidden only once the count reaches zero or below. The map therefore
     * shows no markers until the last source reports.
     */
    override fun displayResults() {
        searchThreads--

        var builder: LatLngBounds.Builder = LatLngBounds.builder()
        getView()?.clearClusters()
        if (data.isEmpty()) {

            if (searchThreads <= 0) {
                showProgress(false)
                getView()?.showEmptyView(true)
            }

        } else {

            if (searchThreads <= 0) {
                showProgress(false)

                // Add waypoint marker
                data.filter {
                    // Waypoints without coordinates, or at exactly 0.0, get no marker.
                    it.geoLat != null && it.geoLat != 0.0 && it.geoLong != null && it.geoLong != 0.0
                }.forEach {
                    val marker = WaypointClusterItem(it.name ?: "",
                            it.objectId ?: 0,
                            it.geoLat ?: 0.0,
                            it.geoLong ?: 0.0,
                            getWaypointMapIcon(it.type, true, isPartner = it.campsiteIsPartner),
                            getWaypointMapIcon(it.type, false, isPartner = it.campsiteIsPartner))

                    getView()?.addClusterItem(marker)
                    // Keyed by cluster item, so a marker tap can find its waypoint's objectId
                    // again.
                    markers[marker] = it.objectId
                    builder.include(LatLng(it.geoLat ?: 0.0, it.geoLong ?: 0.0))
                }

                listData.filter { it.geoLat != 0.0 && it.geoLong != 0.0 }
            }

            getView()?.showEmptyView(false)
            // Re-sorts listData and finds the section starts before the list refreshes.
            updateSections()
        }
        getView()?.notifyDataSetChanged()
    }

    private fun updateSections() {
        // sortBy type is alphabetical, so sections appear as camping, geo, partner, pitch; the
        // sort is stable, so each source's order is kept within a type.
        listData.sortBy { it.type }

        addressIndex = listData.indexOfFirst { it.type == "geo" }
        campingIndex = listData.indexOfFirst { it.type == "camping" }
        pitchIndex = listData.indexOfFirst { it.type == "pitch" }
        partnerIndex = listData.indexOfFirst { it.type == "partner" }
    }

    /**
     * A position that starts no section gets no title, and so no header or top divider.
     */
    private fun getSectionTitle(position: Int): String {
        return when (position) {
            addressIndex -> context.getString(R.string.hint_filter_addresses)
            campingIndex -> context.getString(R.string.hint_filter_campings)
            pitchIndex -> context.getString(R.string.hint_filter_pitches)
            partnerIndex -> context.getString(R.string.hint_filter_partners)
            else -> ""
        }
    }

    /**
     * Fits the camera to all waypoints with a non-zero latitude; with none, the camera stays where
     * it is.
     */
    private fun centerMap() = GlobalScope.launch(Main + job) {
        val builder = LatLngBounds.builder()

        // Include all located waypoints in the bounds
        data.filter {
            it.geoLat != null && it.geoLat != 0.0
        }.apply {
            forEach {
                builder.include(LatLng(it.geoLat ?: 0.0, it.geoLong ?: 0.0))
            }

            if (isNotEmpty()) {
                getView()?.zoomToBounds(builder.build())
            }
        }
    }

    /**
     * Matches on objectId and exact position; address results all have a null objectId, so their
     * position tells them apart.
     */
    private fun getWaypointFromMarker(marker: WaypointClusterItem?): ApiWaypointNew? {
        if (marker == null) {
            return null
        }

        val waypointId = markers[marker]
        data.firstOrNull {
            it.objectId == waypointId && it.geoLat == marker.latitude && it.geoLong == marker.longitude
        }?.let { return it }

        // Fall back to the address at the marker position
        val address = getAddressForMarker(marker)
        return ApiWaypointNew(
                name = marker.title,
                address = address?.getAddressLine(0),
                country = address?.countryCode,
                geoLat = address?.latitude,
                geoLong = address?.longitude,
                type = "geo"
        )
    }

    /**
     * Reverse geocodes to one address; no view, no geocoder, an empty result or a geocoder error
     * all give null, since first() on an empty list throws inside the try.
     */
    private fun getAddressForMarker(marker: WaypointClusterItem?): Address? {
        return try {
            getView()?.getGeoCoder()?.getFromLocation(
                    marker?.latitude ?: 0.0, marker?.longitude ?: 0.0, 1)?.first()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * When the "all" or favorites flag is on, each source is capped at 33 markers and 5 rows;
     * otherwise at 100 and 24.
     */
    private fun getAmountOfMarkerItems(): Int {
        return if (!filter.all && !filter.favo) ONE_FILTER_MARKER_ITEMS else ALL_FILTERS_MARKER_ITEMS
    }

    private fun getAmountOfListItems(): Int {
        return if (!filter.all && !filter.favo) ONE_FILTER_LIST_ITEMS else ALL_FILTERS_LIST_ITEMS
    }
}

private const val TASK_WAIT_TIME = 2L

private const val ONE_FILTER_MARKER_ITEMS = 100
private const val ONE_FILTER_LIST_ITEMS = 24

private const val ALL_FILTERS_MARKER_ITEMS = 33
private const val ALL_FILTERS_LIST_ITEMS = 5

/**
 * Expected number of source searches without and with partners.
 */
private const val AMOUNT_OF_SEARCHES_WITHOUT_PARTNERS = 3
private const val AMOUNT_OF_SEARCHES = 4

/**
 * Positions of latitude and longitude in the split single_waypoint text.
 */
private const val LAT = 0
private const val LON = 1
