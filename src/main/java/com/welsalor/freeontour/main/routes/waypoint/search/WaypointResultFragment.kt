/*
 * Full-screen dialog that hosts the waypoint search: a search field, a result list, a clustered
 * map and a child fragment for categories, all driven by the injected presenter. The fragment
 * passes user and map events to the presenter: query edits, camera idle, marker and cluster taps,
 * toolbar actions and filter broadcasts. It then carries out the presenter's commands: redrawing
 * markers, zooming, opening detail dialogs and broadcasting the chosen waypoint. The Places and
 * Geocoder clients are built in onAttach, so the presenter can pick them up when it attaches in
 * onViewCreated. isMoving links camera movement to searching, so a query runs again over the new
 * visible region once the camera comes to rest.
 */
package com.welsalor.freeontour.main.routes.waypoint.search

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkDialogFragment
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.fixLayout
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.getLanguageConfigurationFromFile
import com.welsalor.freeontour.extensions.hideKeyboard
import com.welsalor.freeontour.extensions.onQueryChange
import com.welsalor.freeontour.extensions.openMaps
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.routes.waypoint.add.categories.CategoriesFragment
import com.welsalor.freeontour.main.routes.waypoint.add.categories.WaypointFilter
import com.welsalor.freeontour.main.routes.waypoint.filter.WaypointFilterFragment
import com.welsalor.freeontour.models.LanguageConfiguration
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_LOCATION
import com.welsalor.freeontour.utils.REQUEST_CODE_SETTINGS_LOCATION
import com.welsalor.freeontour.utils.clustering.WaypointClusterItem
import com.welsalor.freeontour.utils.clustering.WaypointClusterManager
import com.welsalor.freeontour.utils.clustering.WaypointClusterRenderer
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.maps.android.clustering.ClusterManager
import org.koin.android.ext.android.inject
import java.util.Locale
import kotlin.math.floor

class WaypointResultFragment : BaseNetworkDialogFragment(), WaypointResultMvp.View {
    /**
     * Resolved through Koin on first access.
     */
    override val presenter: WaypointResultMvp.Presenter by inject()
    /**
     * Latest search text; it starts from the arguments and is reused when the camera settles or
     * the map is hidden.
     */
    private var query: String = ""
    /**
     * Null until getMapAsync delivers the map, so every map call below uses a safe call.
     */
    var map: GoogleMap? = null

    private var geoDataClient: PlacesClient? = null
    private var geoCoder: Geocoder? = null

    /**
     * True from the first camera move until the camera goes idle; while it is set, query edits
     * don't search, because the idle handler searches with the latest query.
     */
    var isMoving = false
        private set

    /**
     * Both are assigned only inside the getMapAsync callback; any call that touches them before
     * the map is ready throws UninitializedPropertyAccessException.
     */
    lateinit var clusterManager: ClusterManager<WaypointClusterItem>
    lateinit var clusterRenderer: WaypointClusterRenderer

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Places must be initialised before createClient; the check skips initialisation when it
        // has already happened in this process.
        if (!Places.isInitialized()) {
            Places.initialize(context, getString(R.string.google_api_key))
        }
        geoDataClient = Places.createClient(context)
        geoCoder = Geocoder(context, Locale.getDefault())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_waypoint_results, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.title_new_waypoint)
            setNavigationIcon(R.drawable.ic_close)
            setNavigationOnClickListener { presenter.onClose() }
            inflateMenu(R.menu.menu_search_waypoints)
            // Only the map toggle is handled here; the filter item's clicks reach its action
            // view's own listener, and returning true marks every menu click as consumed.
            setOnMenuItemClickListener {
                val itemId = it.itemId
                if (itemId == R.id.action_waypoints_map) {
                    presenter.onToggleMap()
                }
                true
            }
        }

        view.findViewById<Toolbar>(R.id.toolbar).apply {
            menu.findItem(R.id.action_waypoints_filter).apply {
                // The filter item starts hidden; its custom action view holds the count badge that
                // setFilterCount updates.
                isVisible = false
                actionView = View.inflate(this@WaypointResultFragment.context, R.layout.filter_notification_count, null)
                actionView.setOnClickListener {
                    presenter.onFilter()
                }
            }
        }

        // On a horizontal tablet the map toggle is hidden.
        if (presenter.isHorizontalTablet()) {
            view.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_waypoints_map)?.isVisible = false
        }

        // The map is visible at start, matching the presenter's initial isMapShown of true, so the
        // toggle starts in its selected state.
        view.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_waypoints_map)?.setIcon(R.drawable.ic_map_selected)

        view.findViewById<SearchView>(R.id.search_waypoint).fixLayout()
        // The query comes from the arguments before the listener is attached; the search view's
        // own text is not set here.
        query = getQuery()

        view.findViewById<SearchView>(R.id.search_waypoint).onQueryChange {
            query = it.orEmpty()
            // While the camera moves, skip the search; the idle handler runs it with this query.
            if (!isMoving) {
                presenter.searchWaypoints(query)
            }
        }

        view.findViewById<RecyclerView>(R.id.recycler_waypoint_results)?.apply {
            layoutManager = LinearLayoutManager(this@WaypointResultFragment.context)
            adapter = WaypointResultAdapter(presenter)
        }

        context?.let {
            // Filter changes arrive as a broadcast with this action; onDestroyView unregisters the
            // receiver, because it reads requireView.
            it.register(receiver, "action_filter_waypoints")
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.image_waypoint_map_locate_me)?.setOnClickListener {
            presenter.onLocateMe()
        }

        // MapView does not follow the fragment lifecycle by itself: onCreate is forwarded here and
        // the other callbacks in the lifecycle overrides below.
        view.findViewById<MapView>(R.id.mapview_waypoints)?.onCreate(savedInstanceState)
        view.findViewById<MapView>(R.id.mapview_waypoints)?.getMapAsync { googleMap ->
            map = googleMap
            clusterManager = WaypointClusterManager(context, googleMap, onCameraIdleAction = {
                // Only display the results if the last item is not clicked.
                if (!clusterRenderer.isLastItemClicked) presenter.displayResults()
            })
            // The renderer needs the manager, so it is created second and then set back on the
            // manager.
            clusterRenderer = WaypointClusterRenderer(requireContext(), googleMap, clusterManager)
            clusterManager.renderer = clusterRenderer

            // Returning true consumes the tap, so the map does not apply its default marker
            // behaviour of centring and showing an info window.
            clusterManager.setOnClusterItemClickListener {
                // Handle unclustered marker click
                clusterRenderer.onClusterItemClick(it)
                presenter.onMarkerClick(it)
                return@setOnClusterItemClickListener true
            }
            // The cluster manager routes marker taps to the cluster and item listeners.
            googleMap.setOnMarkerClickListener(clusterManager)
            googleMap.setOnCameraIdleListener(clusterManager)

            googleMap.setOnMapClickListener {
                clusterRenderer.resetLastClickedItemDefaultMapIcon()
            }

            // Fixed starting centre at zoom 4, tilt 0 and bearing 0; drawPolyline moves the camera
            // once the map has loaded.
            val latLng = LatLng(48.0, 9.0)

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, 4f, 0f, 0f)))

            // Zooming waits for map load because a bounds update with padding throws if the map
            // has not been laid out yet.
            googleMap.setOnMapLoadedCallback {
                presenter.drawPolyline(true)
            }

            // Any camera move counts, whether from the user or an animation, so the zooms below
            // also lead to a search at idle.
            googleMap.setOnCameraMoveListener {
                isMoving = true
            }

            // GoogleMap keeps only one idle listener, so this one replaces the cluster manager set
            // above and must call onCameraIdle itself to keep clusters re-rendering. A finished
            // move then searches again over the new visible region.
            googleMap.setOnCameraIdleListener {
                clusterManager.onCameraIdle()
                if (isMoving) {
                    presenter.searchWaypoints(query)
                    isMoving = false
                }
            }

            // A cluster tap zooms in on the cluster, rounding down to a whole level: zoom 5.6
            // becomes floor(6.6) = 6, animated over 300 ms.
            clusterManager.setOnClusterClickListener { cluster ->
                val cameraPosition = googleMap.cameraPosition
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        cluster.position,
                        floor((cameraPosition?.zoom ?: 0F) + 1.0).toFloat()
                    ), 300, null
                )
                true
            }
        }

        // The presenter takes the Places client here, which onAttach(Context) created earlier.
        presenter.onAttach(this)

        // The categories fragment is told to hide partners whenever the presenter would not search
        // them.
        CategoriesFragment().apply {
            val bundle = Bundle()
            bundle.putBoolean("no_partners", !this@WaypointResultFragment.presenter.showPartners())
            arguments = bundle
            val container: ConstraintLayout =
                this@WaypointResultFragment.requireView().findViewById(R.id.waypoint_categories_container)
            this@WaypointResultFragment.addFragment(container.id, this)
        }

        // Add the current location waypoint, if one was passed.
        getCurrentLocationWaypoint()?.let { presenter.onAddWaypoint(it) }
    }

    override fun onLocationError() = snack(R.string.error_getting_current_location)

    override fun getVisibleMapBounds(): LatLngBounds? = map?.projection?.visibleRegion?.latLngBounds

    /**
     * Shows the system dialog for changing location settings; the result goes to the activity with
     * REQUEST_CODE_SETTINGS_LOCATION, not to this fragment.
     */
    override fun openLocationSettings(exception: ResolvableApiException) {
        exception.startResolutionForResult(activity, REQUEST_CODE_SETTINGS_LOCATION)
    }

    /**
     * The empty-results view is reused as a location hint; hideLocationLoading puts its
     * empty-results text back and hides it.
     */
    override fun showLocationLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_waypoint).show(true)
        requireView().findViewById<TextViewCompat>(R.id.empty_waypoints).show(true)
        requireView().findViewById<TextViewCompat>(R.id.empty_waypoints).setText(R.string.hint_try_to_determine_location)
    }

    override fun hideLocationLoading() {
        requireView().findViewById<TextViewCompat>(R.id.empty_waypoints).show(false)
        requireView().findViewById<TextViewCompat>(R.id.empty_waypoints).setText(R.string.empty_results)
    }

    /**
     * Optional waypoint passed in; onViewCreated adds it at once, which closes the screen.
     */
    override fun getCurrentLocationWaypoint(): ApiWaypointNew? = arguments?.getParcelable("bundle_waypoint_current_location")

    /**
     * An empty string means no route.
     */
    override fun getRoutePolyline(): String = arguments?.getString("bundle_route_polyline").orEmpty()
    /**
     * getDouble returns 0.0 for a missing key, and the elvis applies only when there are no
     * arguments at all; the presenter treats 0.0 as unset.
     */
    override fun getRouteLatitude(): Double = arguments?.getDouble("bundle_route_latitude") ?: 0.0
    override fun getRouteLongitude(): Double = arguments?.getDouble("bundle_route_longitude") ?: 0.0

    /**
     * No title bar on the full-screen dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * Each lifecycle step is forwarded to the MapView before the super call.
     */
    override fun onResume() {
        requireView().findViewById<MapView>(R.id.mapview_waypoints)?.onResume()
        super.onResume()
    }

    override fun onStart() {
        requireView().findViewById<MapView>(R.id.mapview_waypoints)?.onStart()
        super.onStart()
    }

    override fun onStop() {
        requireView().findViewById<MapView>(R.id.mapview_waypoints)?.onStop()
        super.onStop()
    }

    override fun onPause() {
        requireView().findViewById<MapView>(R.id.mapview_waypoints)?.onPause()
        super.onPause()
    }

    /**
     * view can be null here, unlike requireView. The receiver calls requireView, so it is
     * unregistered together with the view.
     */
    override fun onDestroyView() {
        view?.findViewById<MapView>(R.id.mapview_waypoints)?.onDestroy()
        super.onDestroyView()
        context?.let {
            it.unregister(receiver)
        }
    }

    override fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_waypoint)?.show(show)
    }

    /**
     * Both clients are created in onAttach and are null before then.
     */
    override fun getGeoDataClient() = geoDataClient

    override fun getGeoCoder() = geoCoder

    //region View Actions

    override fun getQuery(): String = arguments?.getString("bundle_search_query").orEmpty()

    /**
     * Passing false only sets the text and does not submit it.
     */
    override fun setQuery(query: String) {
        requireView().findViewById<SearchView>(R.id.search_waypoint)?.setQuery(query, false)
    }

    override fun showEmptyView(show: Boolean) {
        requireView().findViewById<TextViewCompat>(R.id.empty_waypoints)?.show(show)
    }

    /**
     * Refreshes the list and re-clusters the items added since clearClusters; this needs the map
     * to be ready.
     */
    override fun notifyDataSetChanged() {
        requireView().findViewById<RecyclerView>(R.id.recycler_waypoint_results)?.adapter?.notifyDataSetChanged()
        clusterManager.cluster()
    }

    /**
     * The clicked marker's state is reset before its item is removed.
     */
    override fun clearClusters() {
        clusterRenderer.resetLastClickedItemState()
        clusterManager.clearItems()
    }

    override fun addClusterItem(mapItemWaypoint: WaypointClusterItem) {
        clusterManager.addItem(mapItemWaypoint)
    }

    override fun openMaps(geoLat: Double, geoLong: Double, name: String) {
        activity?.openMaps(geoLat, geoLong, name)
    }

    override fun broadcastWaypointSelected(waypoint: ApiWaypointNew) {
        context?.broadcast("action_add_waypoint") {
            putExtra("bundle_waypoint", waypoint)
        }
    }

    override fun showFilters(filter: WaypointFilter) {
        WaypointFilterFragment().apply {
            addToBundle("bundle_waypoint_filter", filter)
            show(this@WaypointResultFragment.childFragmentManager, null)
        }
    }

    /**
     * The badge shows how many categories are disabled and is hidden at 0; invalidate redraws the
     * toolbar.
     */
    override fun setFilterCount(count: Int) {
        requireView().findViewById<Toolbar>(R.id.toolbar)?.apply {
            val item = menu.findItem(R.id.action_waypoints_filter)
            item?.actionView?.let { itemView ->
                val textView = itemView.findViewById<TextView>(R.id.notif_count)
                textView.text = count.toString()
                textView.show(count > 0)
                invalidate()
            }
        }
    }

    /**
     * The presenter flips its isMapShown before calling this. Showing the map redraws the route
     * and zooms to it. Hiding it runs the search again, this time without the map bounds.
     */
    override fun showMap(show: Boolean) {
        val mapIconRes = if (show) R.drawable.ic_map_selected else R.drawable.ic_map
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            val item = menu.findItem(R.id.action_waypoints_map)
            item?.setIcon(mapIconRes)
        }
        requireView().findViewById<ImageView>(R.id.image_waypoint_map_locate_me)?.show(show)
        requireView().findViewById<MapView>(R.id.mapview_waypoints)?.show(show)
        requireView().findViewById<SearchView>(R.id.search_waypoint)?.hideKeyboard()
        requireView().findViewById<TextView>(R.id.disclaimer)?.show(show)
        if (show) {
            presenter.drawPolyline(true)
        } else {
            presenter.searchWaypoints(query)
        }
    }

    /**
     * Turns on the my-location dot and hides the built-in locate button, since the layout has its
     * own; it then zooms to the position. The presenter checks the location permission before
     * calling, and the setter needs it.
     */
    override fun enableMyLocation(latLng: LatLng) {
        map?.isMyLocationEnabled = true
        map?.uiSettings?.isMyLocationButtonEnabled = false
        zoomToLatLng(latLng)
    }

    /**
     * Removes every marker and polyline on the map, including the route line; searchWaypoints
     * redraws the route right after.
     */
    override fun clearMap() {
        map?.clear()
    }

    override fun requestLocationPermission() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_PERMISSION_LOCATION)
    }

    /**
     * The rationale flag defaults to true when there is no activity or no permission in the
     * result, such as a cancelled request, so the presenter does not treat it as a permanent
     * denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val showRequestPermissionRationale =
            activity?.let { act -> permissions.firstOrNull()?.let { ActivityCompat.shouldShowRequestPermissionRationale(act, it) } } ?: true
        presenter.onPermissionResult(requestCode, showRequestPermissionRationale)
    }

    override fun zoomToBounds(bounds: LatLngBounds) {
        // Padding around the bounds in pixels: 200 on horizontal tablets, 25 otherwise.
        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, if (presenter.isHorizontalTablet()) BIG_PADDING else SMALL_PADDING))
    }

    override fun zoomToLatLng(latLng: LatLng) {
        // Single points always use zoom level 8.
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL))
    }

    /**
     * Camping details with the first photo, if there is one, centre-cropped with rounded corners.
     */
    override fun openDialog(waypoint: ApiWaypointNew, camping: ApiCamping) {
        createDialogAndSetListeners(waypoint, false).apply {
            findViewById<TextViewCompat>(R.id.address).text = camping.address
            findViewById<TextViewCompat>(R.id.name).text = camping.name
            findViewById<RatingBar>(R.id.rating_bar).rating = camping.ratingAvgOverall
            findViewById<TextView>(R.id.description).text = camping.description.fromHtml()

            GlideApp.with(this@WaypointResultFragment)
                .load(camping.photos?.firstOrNull())
                .transform(CenterCrop(), RoundedCorners(CORNER_RADIUS))
                .into(findViewById<ImageView>(R.id.image))
            show()
        }
    }

    /**
     * Pitch photos are objects, so the medium URL is loaded; the rating comes from ratingGeneral.
     */
    override fun openDialog(waypoint: ApiWaypointNew, pitch: ApiPitch) {
        createDialogAndSetListeners(waypoint, false).apply {
            findViewById<TextViewCompat>(R.id.address).text = pitch.address
            findViewById<TextViewCompat>(R.id.name).text = pitch.name
            findViewById<RatingBar>(R.id.rating_bar).rating = pitch.ratingGeneral
            findViewById<TextView>(R.id.description).text = pitch.description?.fromHtml()
            GlideApp.with(this@WaypointResultFragment)
                .load(pitch.photos?.firstOrNull()?.urls?.medium)
                .transform(CenterCrop(), RoundedCorners(CORNER_RADIUS))
                .into(findViewById<ImageView>(R.id.image))
            show()
        }
    }

    /**
     * Partner dialogs show the discount and a small map centred on the partner at zoom 10 instead
     * of a photo, and offer to open the spot in a maps app.
     */
    override fun openDialog(waypoint: ApiWaypointNew, partner: ApiPartner) {
        createDialogAndSetListeners(waypoint, true).apply {
            findViewById<TextViewCompat>(R.id.discount).text = partner.discount
            findViewById<TextView>(R.id.description).text = partner.discountDescription.fromHtml()
            findViewById<TextViewCompat>(R.id.name).text = partner.name
            findViewById<TextViewCompat>(R.id.address).text = partner.address

            findViewById<TextViewCompat>(R.id.open_in_maps).setOnClickListener {
                activity?.openMaps(partner.geoLat, partner.geoLong, partner.name)
            }
            findViewById<MapView>(R.id.map_view).getMapAsync {
                val latLng = LatLng(partner.geoLat, partner.geoLong)
                it.addMarker(MarkerOptions().position(latLng).title(partner.name))
                it.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f))
            }
            show()
        }
    }

    /**
     * Builds the shared dialog shell, and the caller fills in the content and calls show. Both
     * buttons reset the clicked marker's icon. Confirm also adds the waypoint, which broadcasts it
     * and closes this screen.
     */
    private fun createDialogAndSetListeners(waypoint: ApiWaypointNew, isPartner: Boolean): Dialog {
        val dialog = Dialog(requireActivity(), R.style.WaypointDialog)

        // Transparent window background, so only the layout draws a background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must come before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(
            if (isPartner) R.layout.dialog_waypoint_partner else R.layout.dialog_waypoint_place
        )
        dialog.findViewById<ImageButton>(R.id.button_cancel).setOnClickListener {
            clusterRenderer.resetLastClickedItemDefaultMapIcon()
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.button_confirm).setOnClickListener {
            presenter.onAddWaypoint(waypoint)
            clusterRenderer.resetLastClickedItemDefaultMapIcon()
            dialog.dismiss()
        }

        if (isPartner) {
            // This MapView is driven by hand: it is created and resumed now, then paused and
            // destroyed when the dialog is dismissed.
            dialog.findViewById<MapView>(R.id.map_view).onCreate(dialog.onSaveInstanceState())
            dialog.findViewById<MapView>(R.id.map_view).onResume()
            dialog.setOnDismissListener {
                dialog.findViewById<MapView>(R.id.map_view).onPause()
                dialog.findViewById<MapView>(R.id.map_view).onDestroy()
            }
        } else {
            // Clears the view's background so it does not show around the cropped photo.
            dialog.findViewById<ImageView>(R.id.image).scaleType = ImageView.ScaleType.CENTER_CROP
            dialog.findViewById<ImageView>(R.id.image).setBackgroundResource(0)
        }
        return dialog
    }

    /**
     * Colour and round caps need a context; without one, nothing is drawn.
     */
    override fun drawPolyline(polylineOptions: PolylineOptions) {
        context?.let {
            polylineOptions.color(ContextCompat.getColor(it, R.color.accent))
            polylineOptions.startCap(RoundCap())
            polylineOptions.endCap(RoundCap())
            map?.addPolyline(polylineOptions)
        }
    }

    override fun getLanguageConfiguration(): LanguageConfiguration? =
        context?.getLanguageConfigurationFromFile()

    //endregion

    private val receiver = broadcastReceiver { _, intent ->
        val searchView = requireView().findViewById<SearchView>(R.id.search_waypoint)
        // The search view's current text is sent with the new filter; a missing filter extra gives
        // null, which updateFilter ignores.
        presenter.updateFilter(
            searchView?.query.toString(),
            intent?.getParcelableExtra("bundle_waypoint_filter")
        )
    }
}

/**
 * Zoom level for single points.
 */
private const val ZOOM_LEVEL = 8f

/**
 * Bounds padding in pixels.
 */
private const val BIG_PADDING = 200
private const val SMALL_PADDING = 25
/**
 * Corner radius for Glide's RoundedCorners, in pixels.
 */
private const val CORNER_RADIUS = 12
