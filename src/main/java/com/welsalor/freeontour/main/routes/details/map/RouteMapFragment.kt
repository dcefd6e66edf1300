/*
 * Displays a route on a Google map with clustered waypoint markers and a bottom sheet of waypoint
 * details, and acts as the View half of an injected MVP presenter. onViewCreated builds the sheet
 * and the map, registers three broadcast receivers, attaches the presenter and asks it for the
 * polyline; the presenter then drives the screen through the overridden view methods. Selecting a
 * marker runs through markerClicked, which zooms relative to initialCameraPosition, the zoom
 * recorded when the polyline fit finishes. If the renderer still reports the item as not handled,
 * the map zooms in further and tries again after a delay. MapView lifecycle calls are forwarded
 * from the fragment, and onDestroyView unregisters the receivers and drops pending handler work.
 */
package com.welsalor.freeontour.main.routes.details.map

import android.Manifest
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
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.getWaypointMapIcon
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.showLocationPermissionRationale
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.toast
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.images.ImageSliderActivity
import com.welsalor.freeontour.main.routes.details.waypoint.WaypointFragment
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheet
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_LOCATION
import com.welsalor.freeontour.utils.REQUEST_CODE_SETTINGS_LOCATION
import com.welsalor.freeontour.utils.clustering.RouteClusterItem
import com.welsalor.freeontour.utils.clustering.RouteClusterRenderer
import com.welsalor.freeontour.views.ChildWrappingAdjustableViewPager
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.clustering.ClusterManager

import java.util.Date
import java.util.LinkedHashMap

import kotlin.math.floor

import org.koin.android.ext.android.inject

class RouteMapFragment : BaseFragment(),
  RouteMapMvp.View {
  override val presenter: RouteMapMvp.Presenter by inject()

  /**
   * Yields 0 both when arguments are null and when the key is absent.
   */
  override val routeId: Long
    get() = arguments?.getLong("bundle_route_id") ?: 0L

  override val hashedRouteId: String?
    get() = arguments?.getString("bundle_route_hashed_route_id")

  override val shareToken: String?
    get() = arguments?.getString("bundle_route_share_token")

  override val parent: Fragment?
    get() = parentFragment

  private val firebaseLogging: FirebaseLogging by inject()

  override var language: String? = null

  var map: GoogleMap? = null

  /**
   * Baseline zoom captured after zoomToPolyline finishes; the "selected waypoint" zoom is this
   * plus 3.5, so a fitted zoom of 9 gives 12.5. markerClicked rebases it and zoomToDecluster
   * raises it.
   */
  private var initialCameraPosition: Float = 0f
  lateinit var clusterManager: ClusterManager<RouteClusterItem>
  lateinit var clusterRenderer: RouteClusterRenderer
  /**
   * Shared by the decluster retry, the progress hiding and the post-pan re-click; each new
   * scheduling first removes all pending callbacks, so only the latest action survives.
   */
  var handler = Handler()
  /**
   * Start time of the last decluster zoom; marker events within 250 ms of it are dropped by
   * handleEventIfWaitTimeOver.
   */
  private var lastUpdate = Date()
  /**
   * Starts true, so until a polyline fit completes, markerClicked zooms to DEFAULT_ZOOM (8)
   * instead of the baseline-relative zoom.
   */
  private var zoomToPolylineWasCancelled = true
  lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
  private var waypointFragment: WaypointFragment? = null
  private var waypointPagerAdapter: WaypointPagerAdapter? = null
  /**
   * Cleared around programmatic page changes so onPageSelected does not treat them as user swipes,
   * which would re-select a marker and log an analytics event.
   */
  private var listenToPageChange = true

  override fun showProgress(show: Boolean) {
    view?.findViewById<ProgressBar>(R.id.progress_route)?.show(show)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_route_map, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // MapView needs onCreate with the saved state before getMapAsync; the other lifecycle calls
    // are forwarded in onStart, onResume, onPause, onStop and onDestroyView.
    view.findViewById<MapView>(R.id.mapview_route)?.onCreate(savedInstanceState)

    // bottomSheetBehavior is lateinit and used by the map click listener set in initMapView, so
    // the sheet is initialised first.
    initBottomSheet()
    initMapView()

    context?.register(receiver, "action_update_route")
    context?.register(waypointsReceiver, "action_update_waypoints")
    context?.register(updateLanguage, "action_update_language")

    // The presenter must be attached before it is asked to load the route.
    presenter.onAttach(this)
    presenter.updatePolyline(
        arguments?.getLong("bundle_route_id"),
        arguments?.getString("bundle_route_hashed_route_id"),
        arguments?.getString("bundle_route_share_token"),
        true
    )
  }

  /**
   * On tablets a WaypointFragment is added into the waypoints container and the card acts as the
   * sheet; on phones the pager itself is the sheet. Both non-null assertions rely on being called
   * from onViewCreated, when the view exists.
   */
  private fun initBottomSheet() {
    if (presenter.isTablet()) {
      waypointFragment = WaypointFragment().apply {
        addToBundle("bundle_route_id", this@RouteMapFragment.routeId)
        addToBundle("bundle_map_list", true)
        addToBundle("bundle_route_share_token", this@RouteMapFragment.shareToken)
      }

      fragmentManager
          ?.beginTransaction()
          ?.add(view?.findViewById<LinearLayout>(R.id.waypoints)!!.id, waypointFragment!!, "WaypointFragment")
          ?.commitAllowingStateLoss()

      bottomSheetBehavior = BottomSheetBehavior.from(view?.findViewById<CardView>(R.id.constraint_camping_map_bottom)!!)
    } else {
      view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)
          ?.setPageMargin(resources.getDimensionPixelSize(R.dimen.space_extra_small))

      bottomSheetBehavior = BottomSheetBehavior.from(view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)!!)
    }

    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

    bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
      // Last settled state; DRAGGING is never stored, so COLLAPSED→DRAGGING→EXPANDED counts as one
      // transition into EXPANDED and is logged once.
      var oldstate = 0

      override fun onSlide(bottomSheet: View, v: Float) {
        if (!presenter.isTablet()) {
          view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)?.setPageMargin(0)
          view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)?.setPadding(0, 0, 0, 0)

          // The adapter trims all pages except the current one while the sheet slides; the flag
          // stops any page change this causes from being taken as a swipe.
          listenToPageChange = false
          waypointPagerAdapter?.destroyOtherViews(view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)!!.currentItem)
          listenToPageChange = true
        }
      }

      override fun onStateChanged(bottomSheet: View, i: Int) {
        if (i == BottomSheetBehavior.STATE_HIDDEN) {
          clusterRenderer.resetLastClickedItemDefaultMapIcon()
        }

        when (i) {
          BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> {
            if (!presenter.isTablet()) {
              view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)
                  ?.setPageMargin(resources.getDimensionPixelSize(R.dimen.space_extra_small))

              view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)?.setPadding(
                  resources.getDimensionPixelSize(R.dimen.space_default),
                  0,
                  resources.getDimensionPixelSize(R.dimen.space_default),
                  0
              )
            }

            // A null index (no adapter yet) also differs from -1, so setPage(null) is called,
            // which does nothing.
            val restoredPageIndex = waypointPagerAdapter?.restoreOtherViews()
            if (restoredPageIndex != -1) {
              setPage(restoredPageIndex, false)
            }
          }

          else -> if (!presenter.isTablet()) {
            view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)?.requestLayout()
          }
        }

        log("oldstate: $oldstate, newstate: $i")
        // The analytics event fires only when the sheet newly reaches EXPANDED, not on repeated
        // callbacks while it is already expanded.
        if (i == BottomSheetBehavior.STATE_EXPANDED && oldstate != BottomSheetBehavior.STATE_EXPANDED) {
          val bundle = Bundle()
          bundle.putString("object_id", routeId.toString())
          firebaseLogging.logEvent("routes", "map_swipe_waypoints_up", bundle)
        }

        if (i != BottomSheetBehavior.STATE_DRAGGING) {
          oldstate = i
        }
      }
    })
  }

  private fun initMapView() {
    view?.findViewById<ImageView>(R.id.image_route_map_locate_me)
        ?.setOnClickListener { presenter.onLocateMe(true) }

    view
        ?.findViewById<MapView>(R.id.mapview_route)
        ?.getMapAsync { gMap ->
          if (view?.context != null) {
            map = gMap
            clusterManager = ClusterManager<RouteClusterItem>(requireContext(), gMap)

            clusterRenderer = RouteClusterRenderer(requireContext(), gMap, clusterManager)
            // Add ClusterRenderer to the ClusterManager.
            clusterManager.renderer = clusterRenderer

            clusterManager.setAnimation(true)
            // As camera-idle listener the manager re-clusters after every camera move; as
            // marker-click listener it routes clicks to the item and cluster listeners below.
            map?.setOnCameraIdleListener(clusterManager)
            map?.setOnMarkerClickListener(clusterManager)
            clusterManager.setOnClusterItemClickListener { item ->
              markerClicked(item)

              presenter.onMarkerClick(item)

              // Returning true marks the click as handled, so the map's default marker behaviour
              // does not run.
              true
            }

            clusterManager.setOnClusterClickListener { cluster ->
              val latLng = cluster.position

              val position = map?.cameraPosition

              // Zooms to the next whole level over 300 ms: at zoom 10.4, floor(11.4) gives 11;
              // with no camera position the zoom used is 1.
              map?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, floor((position?.zoom ?: 0f) + 1.0).toFloat()), DURATION, null)

              true
            }

            map?.setOnMapClickListener {
              bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }

            // hide the built-in locate-me button, a custom one is used
            map?.uiSettings?.isMyLocationButtonEnabled = false
          }
        }
  }

  /**
   * Decides how to frame a selected marker. At exactly the selected zoom it only pans. Above it,
   * the baseline is rebased (baseline 9, zoom 14 → baseline 10.5) and it pans. Below it, it zooms
   * to 8 or the selected zoom and pans when that finishes. The first case relies on exact float
   * equality.
   */
  override fun markerClicked(item: RouteClusterItem?) {
    item ?: return
    val zoom = map?.cameraPosition?.zoom

    // Starts the decluster handling before any of the framing cases below; its own zoom can then
    // compete with theirs.
    handleEventIfWaitTimeOver(item, false)

    // Keeps the tablet list in sync with the marker; on phones waypointFragment is null and this
    // is skipped.
    waypointFragment?.scrollToItem(presenter.getWaypointFromMarker(item))

    if (zoom == initialCameraPosition + EXTRA_ZOOM_SELECTED_WAYPOINT) {
      zoomToMarker(item, false)
    } else {
      if (zoom != null && zoom >= initialCameraPosition + EXTRA_ZOOM_SELECTED_WAYPOINT) {
        initialCameraPosition = zoom - EXTRA_ZOOM_SELECTED_WAYPOINT
        zoomToMarker(item, false)
      } else {
        if (zoomToPolylineWasCancelled) {
          animateCamera(DEFAULT_ZOOM, item)
        } else {
          animateCamera(initialCameraPosition + EXTRA_ZOOM_SELECTED_WAYPOINT, item)
        }
      }
    }
  }

  /**
   * Ignores calls within 250 ms of the last decluster zoom. Otherwise it clears pending handler
   * work and hides progress. When the renderer's onClusterItemClick returns false, it resets the
   * previous item's icon, stamps lastUpdate and zooms to the selected zoom. zoomToDecluster runs
   * whether that zoom finishes or is cancelled.
   */
  private fun handleEventIfWaitTimeOver(item: RouteClusterItem, retry: Boolean) {
    if (Date().time - lastUpdate.time < MIN_MILLISECONDS_BETWEEN_UPDATES) {
      // NOOP (waiting for zoom animation)
    } else {
      handler.removeCallbacksAndMessages(null)
      showProgress(false)

      if (!clusterRenderer.onClusterItemClick(item)) {
        clusterRenderer.resetLastClickedItemDefaultMapIcon()

        lastUpdate = Date()
        map?.animateCamera(CameraUpdateFactory.zoomTo(initialCameraPosition + EXTRA_ZOOM_SELECTED_WAYPOINT), object : GoogleMap.CancelableCallback {
          override fun onFinish() {
            zoomToDecluster(retry, item)
          }

          override fun onCancel() {
            zoomToDecluster(retry, item)
          }
        })
      }
    }
  }

  /**
   * With retry, the marker is panned into place and clicked again. Without it, progress shows for
   * 2 s and the renderer is asked again. If it still returns false, the baseline rises by 3.5 and
   * the handling repeats with retry set: from baseline 9 the map goes to 12.5, then to 16. The 2 s
   * delay is well past the 250 ms guard, so the repeat is not dropped.
   */
  private fun zoomToDecluster(retry: Boolean, item: RouteClusterItem) {
    if (retry) {
      zoomToMarker(item, true)
    } else {
      showProgress(true)
      handler.removeCallbacksAndMessages(null)
      handler.postDelayed({
        showProgress(false)

        if (!clusterRenderer.onClusterItemClick(item)) {
          initialCameraPosition += EXTRA_ZOOM_SELECTED_WAYPOINT

          handleEventIfWaitTimeOver(item, true)
        }
      }, CLICK_DELAY_AFTER_DECLUSTERING)
    }
  }

  /**
   * Pans to the marker only if the zoom finishes; a cancelled zoom leaves the marker where it is.
   */
  private fun animateCamera(zoomTo: Float, item: RouteClusterItem) {
    map?.animateCamera(CameraUpdateFactory.zoomTo(zoomTo), object : GoogleMap.CancelableCallback {
      override fun onFinish() { zoomToMarker(item, false) }
      override fun onCancel() {}
    })
  }

  /**
   * Pans so the marker is not hidden by the sheet. On phones the new centre lies 1/8 of the map
   * height below the marker, so on an 800 px tall map the marker sits 100 px above centre. On
   * tablets the centre lies 1/4 of the width left of the marker, which puts it beside the side
   * card; this replaces the vertical offset. A null item maps to 0,0.
   */
  private fun zoomToMarker(item: RouteClusterItem?, afterRetry: Boolean) {
    map?.projection?.let { projection ->
      val latLng1 = LatLng(item?.position?.latitude ?: .0, item?.position?.longitude ?: .0)

      val markerPoint = projection.toScreenLocation(latLng1)

      var latLng = projection.fromScreenLocation(Point(markerPoint.x,
          markerPoint.y + view?.findViewById<MapView>(R.id.mapview_route)!!.height / 8))

      if (presenter.isTablet()) {
        latLng = projection.fromScreenLocation(Point(markerPoint.x - view?.findViewById<MapView>(R.id.mapview_route)!!.width / 4,
            markerPoint.y))
      }

      if (null != latLng) {
        map?.animateCamera(CameraUpdateFactory.newLatLng(latLng), object : GoogleMap.CancelableCallback {

          override fun onFinish() {
            // After a retry the item is clicked right away and once more 500 ms later, following a
            // clear of pending callbacks, so the selection is applied again after the camera
            // settles.
            if (afterRetry) {
              handler.removeCallbacksAndMessages(null)
              showProgress(false)
              handler.postDelayed({
                clusterRenderer.onClusterItemClick(item)
              }, 500)

              clusterRenderer.onClusterItemClick(item)
            }
          }

          override fun onCancel() {
          }
        })
      }
    }
  }

  /**
   * The handler is cleared last so delayed decluster or re-click callbacks cannot run against the
   * destroyed view.
   */
  override fun onDestroyView() {
    view?.findViewById<MapView>(R.id.mapview_route)?.onDestroy()
    super.onDestroyView()
    context?.unregister(receiver)
    context?.unregister(waypointsReceiver)
    context?.unregister(updateLanguage)
    handler.removeCallbacksAndMessages(null)
  }

  override fun openLocationSettings(exception: ResolvableApiException) {
    exception.startResolutionForResult(activity, REQUEST_CODE_SETTINGS_LOCATION)
  }

  override fun showLocationPermissionRationale() {
    context?.showLocationPermissionRationale()
  }

  override fun onLocationError() {
    snack(R.string.error_getting_current_location)
  }

  /**
   * Handles the result of the location settings resolution dialog.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only the location-settings request is handled; RESULT_OK starts locating again without the
    // flag passed by the button, and a cancel shows the location error.
    when (requestCode) {
      REQUEST_CODE_SETTINGS_LOCATION -> when (resultCode) {
          Activity.RESULT_OK -> presenter.onLocateMe(false)
          Activity.RESULT_CANCELED -> onLocationError()
        }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // With no activity or no permission in the result, true is passed as the rationale flag.
    presenter.onPermissionResult(requestCode,
        permissions.firstOrNull()?.let { permission ->
          activity?.let { ActivityCompat.shouldShowRequestPermissionRationale(it, permission) }
        } ?: true)
  }

  /**
   * The zoom is chosen so that a 15 km radius around the location fits, as computed by
   * getMapZoomLevel.
   */
  override fun centerMap(location: Location) {
    val center = LatLng(location.latitude, location.longitude)

    val zoomLevel = getMapZoomLevel(center, 15)

    map?.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));

    map?.isMyLocationEnabled = true
    map?.uiSettings?.isMyLocationButtonEnabled = false
  }

  /**
   * map.clear removes every overlay, including the polyline, as well as the cluster items and the
   * renderer state.
   */
  override fun clearMap(markers: MutableMap<Long, RouteClusterItem>) {
    clusterManager.clearItems()
    clusterRenderer.clear()
    map?.clear()
  }

  override fun requestLocationPermission() {
    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_PERMISSION_LOCATION)
  }

  /**
   * A marker with exactly the same latitude and longitude as an existing item is reused, so the
   * new subtype and icons are dropped. Otherwise the item is updated if the manager already knows
   * it, or added.
   */
  override fun addMapMarker(lat: Double, lon: Double, type: String, subType: Int, waypoint: ApiWaypoint): RouteClusterItem {
    val item = RouteClusterItem(lat,
        lon,
        subType,
        getWaypointMapIcon(type, true),
        getWaypointMapIcon(type, false))

    val result = clusterManager.algorithm.items.filter { it.position.latitude == lat && it.position.longitude == lon }
    if (result.isNotEmpty()) {
      return result.first()
    }

    if (!clusterManager.updateItem(item)) {
      clusterManager.addItem(item)
    }
    // The manager draws its items only when it clusters; without this, markers wait for a zoom change.
    clusterManager.cluster()

    return item
  }

  /**
   * Styles the presenter's options with the accent colour and round caps; nothing is drawn while
   * the fragment has no context.
   */
  override fun drawPolyline(polylineOptions: PolylineOptions) {
    context?.let {
      polylineOptions.color(ContextCompat.getColor(it, R.color.accent))
      polylineOptions.startCap(RoundCap())
      polylineOptions.endCap(RoundCap())

      map?.addPolyline(polylineOptions)
    }
  }

  /**
   * Opens the sheet, expanded on tablets and collapsed on phones. If it was expanded, the page is
   * changed 500 ms later, without firing the swipe logic, after the state change has had time to
   * settle.
   */
  override fun showWaypointDetails(name: String?, address: String?, subType: Int, position: Int) {
    val oldState = bottomSheetBehavior.state
    bottomSheetBehavior.state = if (presenter.isTablet()) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED

    if (oldState == BottomSheetBehavior.STATE_EXPANDED) {
      Handler().postDelayed({ setPage(position, true) }, 500)
    }
  }

  /**
   * Fits the route with 200 px padding. On finish the resulting zoom becomes the baseline and
   * markerClicked switches to baseline-relative zoom. Cancel or a thrown exception leaves the flag
   * set, so DEFAULT_ZOOM stays in use.
   */
  override fun zoomToPolyline(bounds: LatLngBounds) {
    try {
      map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200), object : GoogleMap.CancelableCallback {
        override fun onFinish() {
          map?.cameraPosition?.zoom?.let { initialCameraPosition = it }
          zoomToPolylineWasCancelled = false
        }

        override fun onCancel() {
          zoomToPolylineWasCancelled = true
        }
      })
    } catch (e: Exception) {
      // ignored
    }
  }

  override fun openBottomSheetMenu(isOwnRoute: Boolean, type: String?, canSendToCar: Boolean, waypointId: Long) {
    WaypointMenuBottomSheet().apply {
      addToBundle("bundle_is_own_route", isOwnRoute)
      addToBundle("bundle_can_send_to_car", canSendToCar)
      addToBundle("bundle_waypoint_id", waypointId)
      addToBundle("bundle_route_id", this@RouteMapFragment.routeId)
      addToBundle("bundle_route_share_token", this@RouteMapFragment.shareToken)

      show(this@RouteMapFragment.fragmentManager!!, tag)
    }
  }

  override fun openImageSlider(position: Int, urls: List<String>) {
    val intent = Intent(activity, ImageSliderActivity::class.java)
    intent.putExtra("bundle_position", position)
    // The cast requires urls to be an ArrayList at runtime; any other List implementation throws
    // ClassCastException.
    intent.putStringArrayListExtra("bundle_image_slider_list", urls as ArrayList<String>)
    startActivityForResult(intent, Activity.RESULT_OK)
  }

  override fun showError(message: String) {
    context?.toast(message)
  }

  /**
   * Reloads the polyline for the broadcast route id (0 if absent), without hashed id or share
   * token, and passes false instead of the initial load's true.
   */
  private val receiver = broadcastReceiver { context, intent ->
    presenter.updatePolyline(intent?.getLongExtra("bundle_route_id", 0), null, null, false)
  }

  private val waypointsReceiver = broadcastReceiver { context, intent ->
    presenter.updateData(false)
  }

  /**
   * Stores the new language and rebuilds the pager pages so they can read it.
   */
  private val updateLanguage = broadcastReceiver { context, intent ->
    language = intent?.getStringExtra("bundle_language")
    waypointPagerAdapter?.notifyDataSetChanged()
  }

  override fun onResume() {
    view?.findViewById<MapView>(R.id.mapview_route)?.apply {
      onResume()
    }

    super.onResume()
    disableSwipeRefresh()
  }

  override fun onStart() {
    view?.findViewById<MapView>(R.id.mapview_route)?.apply {
      onStart()
    }

    super.onStart()
  }

  override fun onStop() {
    view?.findViewById<MapView>(R.id.mapview_route)?.apply {
      onStop()
    }

    super.onStop()
  }

  override fun onPause() {
    view?.findViewById<MapView>(R.id.mapview_route)?.apply {
      onPause()
    }

    super.onPause()
  }

  /**
   * Adds an invisible circle of radius km×1000 m and returns 16 − log2(radius / 500). For 15 km:
   * 15000 / 500 = 30 and log2 30 ≈ 4.91, giving about 11.09. Returns 0 when there is no map.
   */
  private fun getMapZoomLevel(latLng: LatLng, radiusInKm: Int): Float {
    val circle = map?.addCircle(CircleOptions().center(latLng).radius(radiusInKm * RADIUS_MULTIPLIER.toDouble())) ?: return 0f
    circle.isVisible = false

    return (MAX_ZOOM - Math.log(circle.radius.div(RADIUS_DIVIDER)) / Math.log(LOGARITHM)).toFloat()
  }

  /**
   * The presenter must also implement SubPagerPresenter for the cast to succeed. The adapter is
   * always built, but it is attached to the pager only on phones; tablets use the WaypointFragment
   * list. The touch listener returns false, so touches still reach the pager.
   */
  override fun setMapMarkerFragments(waypoints: List<ApiWaypoint>) {
    waypointPagerAdapter = WaypointPagerAdapter(
        presenter as RouteMapMvp.SubPagerPresenter,
        waypoints,
        context
    )

    if (!presenter.isTablet()) {
      view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)?.adapter = waypointPagerAdapter
      view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)?.setOnTouchListener { _, event -> false }
      view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
          if (listenToPageChange) {
            // A user swipe selects the marker of the new page and frames it the same way as a map
            // tap.
            markerClicked(presenter.getMarker(position))

            val bundle = Bundle()
            bundle.putString("object_id", routeId.toString())
            firebaseLogging.logEvent("routes", "map_swipe_waypoints", bundle)
          }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
      })
    }
  }

  /**
   * Phones only; a null position is ignored, and the flag keeps onPageSelected from treating this
   * change as a swipe.
   */
  override fun setPage(position: Int?, smoothScroll: Boolean) {
    if (!presenter.isTablet() && position != null) {
      listenToPageChange = false
      view?.findViewById<ChildWrappingAdjustableViewPager>(R.id.pager)?.setCurrentItem(position, smoothScroll)
      listenToPageChange = true
    }
  }

  /**
   * Delegates to the presenter; the ApiWaypoint overload first asks the presenter for that
   * waypoint's position.
   */
  fun toWaypoint(position: Int) {
    presenter.toWaypoint(position)
  }

  fun toWaypoint(waypoint: ApiWaypoint) {
    presenter.toWaypoint(presenter.getWaypointPosition(waypoint))
  }
}

/**
 * MAX_ZOOM, LOGARITHM, RADIUS_MULTIPLIER and RADIUS_DIVIDER feed the zoom formula in
 * getMapZoomLevel.
 */
private const val MAX_ZOOM = 16
private const val MIN_ZOOM = 1.0
private const val LOGARITHM = 2.0
private const val RADIUS_MULTIPLIER = 1000
private const val RADIUS_DIVIDER = 500
private const val DEFAULT_ZOOM = 8f
private const val MIN_MILLISECONDS_BETWEEN_UPDATES = 250
/**
 * Zoom added to the baseline when a waypoint is selected, and added to the baseline again on each
 * decluster retry.
 */
private const val EXTRA_ZOOM_SELECTED_WAYPOINT = 3.5f
private const val DURATION = 300
/**
 * Wait after a decluster zoom before asking the renderer again; progress is shown meanwhile.
 */
private const val CLICK_DELAY_AFTER_DECLUSTERING = 2_000L
