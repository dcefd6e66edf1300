/*
 * Shows places on a Google map as clustered markers, with a bottom sheet giving details of the
 * selected place, and acts as the view for an injected presenter. The map arrives asynchronously
 * in onViewCreated, and the cluster manager and renderer are built only then, so any method that
 * touches them needs the map to be ready first. The presenter pushes search results through the
 * notify methods, which rebuild every marker. It pushes detail objects through the show methods,
 * which fill and expand the sheet. Marker taps go back to the presenter by id. A MapState argument
 * can restore the camera once, and a tablet presenter can be attached before or after the view
 * exists.
 */
package com.welsalor.freeontour.main.places.map

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.showLocationPermissionRationale
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.places.filter.CampingFilterActivity
import com.welsalor.freeontour.main.places.landscape.MapState
import com.welsalor.freeontour.main.places.landscape.PlacesTabletFragment
import com.welsalor.freeontour.main.places.landscape.PlacesTabletMvp
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.utils.EUROPE_NORTH_WEST
import com.welsalor.freeontour.utils.EUROPE_SOUTH_EAST
import com.welsalor.freeontour.utils.Progressable
import com.welsalor.freeontour.utils.REQUEST_CODE_CAMPING_FILTER
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_LOCATION
import com.welsalor.freeontour.utils.REQUEST_CODE_PITCHES_FILTER
import com.welsalor.freeontour.utils.REQUEST_CODE_SETTINGS_LOCATION
import com.welsalor.freeontour.utils.clustering.PlacesClusterItem
import com.welsalor.freeontour.utils.clustering.PlacesClusterManager
import com.welsalor.freeontour.utils.clustering.PlacesClusterRenderer
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import kotlinx.android.synthetic.main.fragment_camping_map.*
import org.koin.android.ext.android.inject
import kotlin.math.floor

const val MIN_ZOOM = 1.0

/**
 * Zoom level that getMapZoomLevel starts from before it subtracts the base-2 logarithm of the
 * scaled radius.
 */
const val MAX_ZOOM = 16

/**
 * Metres per unit of scale in getMapZoomLevel: a 10000 m radius gives a scale of 20.
 */
const val RADIUS_DIVIDER = 500

/**
 * Converts the kilometre radius passed to centerMap into the metres that CircleOptions expects.
 */
const val RADIUS_MULTIPLIER = 1000

/**
 * Logarithm base in getMapZoomLevel, so each doubling of the radius lowers the zoom by one level.
 */
const val LOGARITHM = 2.0

/**
 * Milliseconds for the camera animation that zooms into a tapped cluster.
 */
const val DURATION = 300

class PlaceMapFragment : BaseNetworkFragment(), PlaceMapMvp.View, Progressable {

    override val presenter: PlaceMapMvp.Presenter by inject()

    /**
     * When false, camera movement no longer triggers presenter.updateData; the search_when_moving
     * switch sets it.
     */
    var shouldUpdateOnMove = true

    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    lateinit var clusterManager: ClusterManager<PlacesClusterItem>

    lateinit var clusterRenderer: PlacesClusterRenderer

    /**
     * Runs the delayed renderer selection in clickMarker; onDestroy clears its pending callbacks.
     */
    internal var handler = Handler()

    /**
     * Held so it can be handed to the presenter once the view exists; while it is non-null,
     * markerClicked and clickMarker leave the camera where it is.
     */
    private var placesTabletPresenter: PlacesTabletMvp.Presenter? = null

    var isCamping = false

    /**
     * Camera position to restore, read from the arguments; centerMap applies it once and then sets
     * it to null.
     */
    var mState: MapState? = null

    /**
     * Id of the marker tapped most recently, reported through getMapState.
     */
    private var currentId: Int? = null

    /**
     * Set once clickMarker has preselected an item, so later calls do not select again until
     * closeDetails resets it.
     */
    private var showed: Boolean = false

    internal var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camping_map, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained fragment survives configuration changes, so fields such as map, mState and
        // placesTabletPresenter keep their values and onCreate is not called again.
        retainInstance = true
        arguments?.let {
            mState = it.getParcelable(PlacesTabletFragment.MAP_STATE)
        }
        mState?.let {
            isCamping = it.isCamping
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onAttach(this)

        arguments?.let {
            // When arguments exist, this extra overwrites the isCamping value taken from MapState,
            // and is false if the extra is missing.
            isCamping = it.getBoolean("bundle_is_camping", false)
        }

        // -1 is passed when there are no arguments or no id extra.
        presenter.setId(arguments?.getLong("bundle_camping_pitch_id", -1L) ?: -1L)

        presenter.setIsCamping(isCamping)

        bottomSheetBehavior = BottomSheetBehavior.from<View>(constraint_camping_map_bottom)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (fab_camping_map == null) return
                // On hide, the FAB shrinks to zero over 300 ms, and the presenter drops the
                // current selection.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    fab_camping_map.animate().scaleX(0f).scaleY(0f).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // The sheet may have been expanded again while the animation ran, so
                            // the FAB is hidden only if the sheet is still hidden.
                            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN && fab_camping_map != null) {
                                fab_camping_map.show(false)
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }

                    }).setDuration(300).start()
                    presenter.deselectCamping()
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Made visible before it scales up, so the grow animation can be seen.
                    fab_camping_map.show(true)
                    fab_camping_map.animate().scaleX(1f).scaleY(1f).setDuration(300).start()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        btn_camping_map_details_close?.setOnClickListener {
            // clusterRenderer is lateinit and set only once the map is ready, so a tap before that
            // throws.
            clusterRenderer.resetLastClickedItemDefaultMapIcon()
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // The FAB starts at zero scale and hidden, matching the hidden sheet; the expand callback
        // brings it back.
        fab_camping_map.scaleX = 0.0f
        fab_camping_map.scaleY = 0.0f
        fab_camping_map.show(false)
        fab_camping_map?.setOnClickListener {
            presenter.onFabDetailsClick()
        }

        image_camping_map_locate_me?.setOnClickListener {
            presenter.goToCurrentLocation(15)
        }

        image_camping_map_filter?.setOnClickListener {
            // Filter request code differs between campings and pitches
            val requestCode = if (isCamping) REQUEST_CODE_CAMPING_FILTER else REQUEST_CODE_PITCHES_FILTER
            startActivityForResult(Intent(activity, CampingFilterActivity::class.java).apply {
                putExtra("bundle_is_camping", isCamping)
            }, requestCode)
        }
        // MapView needs its lifecycle forwarded by hand; here and in onStart, onResume, onPause,
        // onStop and onDestroyView.
        mapview_camping_map?.onCreate(savedInstanceState)
        mapview_camping_map?.getMapAsync { googleMap: GoogleMap? ->
            map = googleMap
            // The presenter is told before clusterManager exists, so anything it calls back into
            // synchronously must not use the cluster manager or renderer.
            presenter.onMapReady()
            clusterManager = PlacesClusterManager(context, map as GoogleMap) {
                // New data is requested only while no details are shown, no item is marked as
                // clicked and update-on-move is on, so a move caused by a marker tap does not
                // reload the markers.
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN && !clusterRenderer.isLastItemClicked() && shouldUpdateOnMove) {
                    presenter.updateData(shouldUpdateOnMove)
                }
            }
            clusterRenderer = PlacesClusterRenderer(requireContext(), map as GoogleMap, clusterManager, isCamping)
            clusterManager.setRenderer(clusterRenderer)
            clusterManager.setOnClusterItemClickListener(object : ClusterManager.OnClusterItemClickListener<PlacesClusterItem> {
                override fun onClusterItemClick(item: PlacesClusterItem): Boolean {
                    clusterRenderer.onClusterItemClick(item)
                    markerClicked(item)
                    // Returning true consumes the tap, so the map's default marker behaviour does
                    // not run.
                    return true
                }
            })
            clusterManager.setOnClusterClickListener(object : ClusterManager.OnClusterClickListener<PlacesClusterItem> {
                override fun onClusterClick(cluster: Cluster<PlacesClusterItem>): Boolean {
                    // Zooms into the cluster by one level, rounded down to a whole level: at zoom
                    // 5.4 the target is floor(6.4) = 6.
                    map?.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.position,
                            floor((map?.cameraPosition?.zoom ?: 0f) + 1.0).toFloat()), DURATION, null)
                    return true
                }
            })
            // The cluster manager receives marker taps and camera-idle events, which lets it
            // recluster and dispatch the item and cluster listeners above.
            map?.setOnMarkerClickListener(clusterManager)
            map?.setOnCameraIdleListener(clusterManager)
        }

        //restore tablet presenter if exists
        placesTabletPresenter?.let {
            // The tablet presenter is forwarded only on a fresh view; it is stored when
            // setTabletPresenter runs before the view exists.
            if (savedInstanceState == null) {
                presenter.setTabletPresenter(it)
            }
        }
    }

    override fun clickMarker(id: Long) {
        // The search runs over every item held by the cluster algorithm; if several items share
        // the id, each is processed in turn.
        if (!showed) {
            clusterManager.algorithm.items.forEach {
                if (it.id == id) {
                    // On a horizontal tablet the camera flies to zoom 12, and the renderer marks
                    // the item 200 ms after the animation finishes or is cancelled.
                    if (resources.getBoolean(R.bool.is_tablet_horizontal)) {
                        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(it.position, 12f), object : GoogleMap.CancelableCallback {
                            override fun onFinish() {
                                handler.postDelayed({
                                    clusterRenderer.onClusterItemClick(it)
                                }, 200)
                            }

                            override fun onCancel() {
                                handler.postDelayed({
                                    clusterRenderer.onClusterItemClick(it)
                                }, 200)
                            }
                        })
                    } else {
                        // Otherwise the camera jumps to zoom 12 with no animation, but only when
                        // no tablet presenter is attached.
                        if (placesTabletPresenter == null) {
                            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(it.position, 12f))
                        }
                    }
                    clusterRenderer.setPreselectedItem(it)
                    markerClicked(it)
                    showed = true
                }
            }
        } else {
            // Later calls only clear the preselection, until closeDetails sets showed back to
            // false.
            clusterRenderer.preselectedMapItem = null
        }

    }

    /**
     * Moves the camera so the tapped marker stays clear of the details panel, records its id and
     * notifies the presenter.
     */
    fun markerClicked(it: PlacesClusterItem) {
        map?.let { map ->
            val projection = map.projection
            val point = projection.toScreenLocation(LatLng(it.position.latitude, it.position.longitude))
            // Centring on a point a quarter of the map height below the marker puts the marker in
            // the upper part of the map, above the bottom sheet. With a 1600 px map the centre is
            // 400 px lower.
            var shiftPoint = Point(point.x, point.y + mapview_camping_map.height / 4)
            if (presenter.isTablet()) {
                // On tablets the centre moves a quarter of the width to the left instead, so the
                // marker sits right of centre.
                shiftPoint = Point(point.x - mapview_camping_map.width / 4, point.y)
            }
            val shiftedCenterCoordinate = projection.fromScreenLocation(shiftPoint)
            if (placesTabletPresenter == null) {
                map.animateCamera(CameraUpdateFactory.newLatLng(shiftedCenterCoordinate))
            }
            // Converted to Int for MapState; this is skipped when the map is null, but the
            // presenter is still told.
            currentId = it.id.toInt()
        }

        presenter.onMarkerClick(it.id)
    }

    override fun getVisibleMapBounds(): LatLngBounds?
            = map?.projection?.visibleRegion?.latLngBounds

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Falls back to true when there is no activity or the permissions array is empty, as it is
        // when the request was interrupted.
        val shouldShowRequestPermissionRationale =
                activity?.let {
                    if (permissions.isNotEmpty())
                        ActivityCompat.shouldShowRequestPermissionRationale(it, permissions[0])
                    else
                        true
                } ?: true
        presenter.onPermissionResult(requestCode, shouldShowRequestPermissionRationale)
    }

    override fun centreMap(location: Location, radiusInKm: Int) {
        centerMap(LatLng(location.latitude, location.longitude), radiusInKm)
        // Turns on the map's own location layer once a device location has been used.
        map?.isMyLocationEnabled = true
    }

    override fun centerMap(location: LatLng, radiusInKm: Int) {
        // A pending saved state takes priority: the camera jumps to the saved target and zoom,
        // ignoring location and radius, and this happens only once.
        mState?.let {
            val mapLatLng = LatLng(it.lat, it.lng)
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(mapLatLng, it.zoom)
            map!!.moveCamera(cameraUpdate)
            mState = null
            return
        }
        // Worked example: 10 km gives a zoom of about 11.68.
        val mapZoomLevel = getMapZoomLevel(location, radiusInKm)
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, mapZoomLevel))
        map?.uiSettings?.isMyLocationButtonEnabled = false
    }

    override fun openCampingDetailsScreen(campingId: Long, isCamping: Boolean) {
        startActivityForResult(Intent(activity, CampingDetailsActivity::class.java).apply {
            putExtra("bundle_camping_pitch_id", campingId)
            putExtra("bundle_is_camping", isCamping)
        }, -1)
    }

    override fun onResume() {
        mapview_camping_map?.onResume()
        // onResume attaches the presenter again, because onStop detaches it.
        disableSwipeRefresh()
        presenter.onAttach(this)
        super.onResume()
    }

    override fun onStart() {
        mapview_camping_map?.onStart()
        super.onStart()
    }

    override fun getMapState(): MapState {
        map?.let {
            // currentId may be null if no marker was tapped.
            return MapState(it.cameraPosition.target.latitude, it.cameraPosition.target.longitude,
                    it.cameraPosition.zoom, currentId)
        }
        // A default MapState is returned before the map is ready.
        return MapState()
    }

    override fun onStop() {
        presenter.onDetach()
        mapview_camping_map?.onStop()
        // The tablet presenter is dropped on stop, and null is passed to the presenter as well.
        placesTabletPresenter = null
        presenter.setTabletPresenter(placesTabletPresenter)
        super.onStop()
    }

    override fun onPause() {
        mapview_camping_map?.onPause()
        super.onPause()
        // bottomSheetBehavior is lateinit and set in onViewCreated, so it is checked before the
        // sheet is hidden.
        if (this::bottomSheetBehavior.isInitialized)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onDestroyView() {
        mapview_camping_map?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun showCampingDetails(camping: ApiCamping) {
        // With no first photo the bundled placeholder is loaded; otherwise the first photo loads
        // with the same image as placeholder and error fallback.
        if (camping.photos?.firstOrNull() == null) {
            image_camping_map_details.scaleType = ImageView.ScaleType.CENTER_CROP
            image_camping_map_details.setBackgroundResource(0)
            GlideApp.with(this@PlaceMapFragment)
                    .load(R.mipmap.campsite_placeholder)
                    .into(image_camping_map_details)
        } else {
            image_camping_map_details.scaleType = ImageView.ScaleType.CENTER_CROP
            image_camping_map_details.setBackgroundResource(0)
            GlideApp.with(this@PlaceMapFragment)
                    .load(camping.photos?.get(0))
                    .error(R.mipmap.campsite_placeholder)
                    .placeholder(R.mipmap.campsite_placeholder)
                    .into(image_camping_map_details)
        }
        val drawable = if (camping.liked) {
            R.drawable.ic_heart_red
        } else {
            R.drawable.ic_heart_outline_white
        }
        button_like?.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        button_like?.text = camping.likeCount.toString()

        val favoriteDrawable = if (camping.favorited) R.drawable.ic_star_yellow else R.drawable.ic_star_outline_white
        button_favorite?.setImageResource(favoriteDrawable)

        text_camping_map_details_location?.text = camping.address
        text_camping_map_details_title?.text = camping.name
        rating_bar_camping_map_details?.rating = camping.ratingAvgOverall
        text_camping_map_details_details?.text = camping.description?.fromHtml()
        // Expanding the sheet fires the callback that shows and grows the FAB.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Listeners are replaced on each call so they act on the camping currently shown.
        button_favorite?.setOnClickListener {
            presenter.onFavoriteToggle(camping)
        }

        button_like?.setOnClickListener {
            presenter.onLikeToggle(camping)
        }
    }

    override fun showPitchDetails(pitch: ApiPitch) {
        GlideApp.with(this@PlaceMapFragment)
                .load(pitch.photo)
                .error(R.mipmap.campsite_placeholder)
                .placeholder(R.mipmap.campsite_placeholder)
                .into(image_camping_map_details)
        val drawable = if (pitch.liked) {
            R.drawable.ic_heart_red
        } else {
            R.drawable.ic_heart_outline_white
        }
        button_like?.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        button_like?.text = pitch.likeCount.toString()

        val favoriteDrawable = if (pitch.favorited) R.drawable.ic_star_yellow else R.drawable.ic_star_outline_white
        button_favorite?.setImageResource(favoriteDrawable)

        text_camping_map_details_location?.text = pitch.address
        text_camping_map_details_title?.text = pitch.name
        rating_bar_camping_map_details?.rating = pitch.ratingGeneral
        text_camping_map_details_details?.text = pitch.description?.fromHtml()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        // For pitches, like and favourite go through the presenter only when the user is
        // authorised; otherwise the onboarding carousel opens.
        button_like?.setOnClickListener {
            if (presenter.isAuthorised()) {
                presenter.onLikeToggle(pitch)
            } else {
                showOnboardingCarousel()
            }
        }

        button_favorite?.setOnClickListener {
            if (presenter.isAuthorised()) {
                presenter.onFavoriteToggle(pitch)
            } else {
                showOnboardingCarousel()
            }
        }

    }

    override fun notifyCampingDataSetChanged(data: List<ApiSearchCamping>) {
        // The clicked state is reset, and every marker is cleared and re-added, so each call
        // replaces the whole set. cluster() then redraws the result.
        clusterRenderer.resetLastClickedItemState()
        clusterManager.clearItems()
        data.forEach {
            setCampingMapMarker(it)
        }
        clusterManager.cluster()
    }

    override fun requestLocationPermission()
            = requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_PERMISSION_LOCATION)

    /**
     * Also called when the user cancels the location-settings dialog.
     */
    override fun onLocationError()
            = snack(R.string.error_getting_current_location)

    override fun showLocationPermissionRationale()
            = context?.showLocationPermissionRationale() ?: Unit

    override fun openLocationSettings(exception: ResolvableApiException)
            = exception.startResolutionForResult(activity, REQUEST_CODE_SETTINGS_LOCATION)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only the location-settings result is handled here. On success the presenter retries
            // the location with false; on cancel an error snackbar is shown.
            REQUEST_CODE_SETTINGS_LOCATION -> when (resultCode) {
                Activity.RESULT_OK -> presenter.updateInitialLocation(false)
                Activity.RESULT_CANCELED -> onLocationError()
            }
        }
    }

    override fun notifyPitchDataSetChanged(data: List<ApiSearchPitch>) {
        clusterRenderer.resetLastClickedItemState()
        clusterManager.clearItems()
        data.forEach {
            setPitchMapMarker(it)
        }
        clusterManager.cluster()
    }

    override fun showProgress(visible: Boolean) {
        progress?.show(visible)
    }

    override fun showEmptyView(visible: Boolean) {

    }

    private fun setCampingMapMarker(camping: ApiSearchCamping) {
        // A missing name becomes an empty string; the partner flag comes from the camping.
        val clusterItem = PlacesClusterItem(camping.id, camping.geoLat, camping.geoLong, camping.partner, camping.name
                ?: "")
        clusterManager.addItem(clusterItem)

    }

    private fun setPitchMapMarker(pitch: ApiSearchPitch) {
        // Pitches are never marked as partners.
        val clusterItem = PlacesClusterItem(pitch.id, pitch.geoLat, pitch.geoLong, false, pitch.name ?: "")
        clusterManager.addItem(clusterItem)
    }

    override fun refreshData() {
        // The map is zoomed out only while the fragment is attached, because the call can arrive
        // when it is not.
        if (isAdded) {
            zoomToEurope()
        }
    }

    private fun zoomToEurope() {
        val builder = LatLngBounds.Builder()
        builder.include(EUROPE_NORTH_WEST)
        builder.include(EUROPE_SOUTH_EAST)
        val bounds = builder.build()
        // The camera fits the box spanned by the two fixed corners, with no padding.
        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
    }

    private fun getMapZoomLevel(latLng: LatLng, radiusInKm: Int): Float {
        // An invisible circle is added to the map so the radius can be read back from it. Each
        // call adds another circle. The zoom is 0 when the map is null.
        val options = CircleOptions().center(latLng).radius(radiusInKm * RADIUS_MULTIPLIER.toDouble())
        var zoomLevel = 0.0f
        map?.addCircle(options)?.let {
            it.isVisible = false
            val radius = it.radius.toDouble()
            val scale = radius / RADIUS_DIVIDER
            // Worked example: 5 km gives a 5000 m radius, a scale of 10 and a zoom of 16 − 3.32 =
            // 12.68. A radius of 0 gives log(0), so the result is positive infinity.
            zoomLevel = (MAX_ZOOM - Math.log(scale) / Math.log(LOGARITHM)).toFloat()
        }
        return zoomLevel
    }

    override fun setTabletPresenter(placesTabletPresenter: PlacesTabletMvp.Presenter) {
        this.placesTabletPresenter = placesTabletPresenter
        // Before the view exists the presenter is only stored; onViewCreated hands it over.
        if (view != null) {
            presenter.setTabletPresenter(placesTabletPresenter)
        }
    }

    override fun closeDetails() {
        clusterRenderer.resetLastClickedItemDefaultMapIcon()
        clusterRenderer.preselectedMapItem = null
        // Clears the selection state, so the next clickMarker can preselect an item again.
        showed = false
    }

    override fun onMovementListener() {
        // The switch drives both the local check in the cluster-manager callback and the
        // presenter's own pan setting.
        search_when_moving?.setOnCheckedChangeListener { buttonView, isChecked ->
            shouldUpdateOnMove = isChecked
            presenter.shouldUpdateOnPan(isChecked)
        }
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(context, CarouselActivity::class.java))
    }
}
