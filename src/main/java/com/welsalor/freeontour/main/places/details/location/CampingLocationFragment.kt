/*
 * Shows one place's contact and location details and a small map preview with a single marker. The
 * fragment reads the pitch id and camping flag from its arguments and attaches the injected
 * presenter in onViewCreated. It calls presenter.setInfo only after the Google map is ready, so
 * the presenter's setters, including setMapMarker, always find both the view and the map. Button
 * and map taps go to the presenter. The presenter answers through the View methods, which fill
 * text, toggle groups, or open email, the dialer, a browser, maps or the full map screen. The
 * fragment forwards its lifecycle to the MapView by hand.
 */
package com.welsalor.freeontour.main.places.details.location

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.Group
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.call
import com.welsalor.freeontour.extensions.email
import com.welsalor.freeontour.extensions.openMaps
import com.welsalor.freeontour.extensions.openUrl
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.main.places.PlacesActivity
import com.welsalor.freeontour.main.routes.details.RouteDetailsPager
import com.welsalor.freeontour.utils.clustering.getMarkerIconFromDrawable
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.koin.android.ext.android.inject

class CampingLocationFragment : BaseFragment(), CampingLocationMvp.View {

    override val presenter by inject<CampingLocationMvp.Presenter>()

    /**
     * Stays -1 when the argument is missing. The value is passed unchanged to the presenter and to
     * the full-map intent.
     */
    var id: Long = -1

    var isCamping: Boolean = false

    /**
     * Stays null until getMapAsync delivers the map, so setMapMarker does nothing if it is called
     * earlier.
     */
    var map: GoogleMap? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both arguments are read here, before onViewCreated registers the map callback that uses
        // them.
        arguments?.let {
            id = it.getLong("bundle_camping_pitch_id", -1)
        }
        arguments?.let {
            isCamping = it.getBoolean("bundle_is_camping", false)
        }
        return inflater.inflate(R.layout.fragment_camping_location, container, false)
    }

    override fun setWebVisibility(isVisible: Boolean) {
        // The view!! here and in the other setters throws if the presenter calls them before
        // onCreateView or after onDestroyView.
        view!!.findViewById<Group>(R.id.group_camping_location_web)?.show(isVisible)
    }

    override fun setEmail(email: String?) {
        view!!.findViewById<TextViewCompat>(R.id.text_camping_location_email)?.text = email
    }

    override fun setPhoneVisibility(isVisible: Boolean) {
        view!!.findViewById<Group>(R.id.group_camping_location_phone)?.show(isVisible)
    }

    override fun setEmailVisibility(isVisible: Boolean) {
        view!!.findViewById<Group>(R.id.group_camping_location_email)?.show(isVisible)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onAttach(this)

        view.findViewById<Button>(R.id.button_camping_location_maps_offline)?.setOnClickListener {
            presenter.onOpenMapsClick()
        }
        view.findViewById<Button>(R.id.button_camping_open_map)?.setOnClickListener {
            presenter.onOpenMapClick()
        }
        view.findViewById<Button>(R.id.button_camping_location_open_web)?.setOnClickListener {
            presenter.onOpenWebClick()
        }
        view.findViewById<Button>(R.id.button_camping_location_call)?.setOnClickListener {
            presenter.onCallClick()
        }
        view.findViewById<Button>(R.id.button_camping_location_email_action)?.setOnClickListener {
            presenter.onEmailClick()
        }
        view.findViewById<Button>(R.id.button_camping_location_send_to_car)?.setOnClickListener {
            // When the fragment is not attached, fragmentManager is null and the tap is ignored.
            fragmentManager?.let { presenter.onSendToCarClick(it) }
        }
        view.findViewById<MapView>(R.id.mapview_camping_location)?.setOnClickListener {
            presenter.onMapClick()
        }
        // MapView.onCreate must run before getMapAsync, and it gets the saved state so the map can
        // restore itself.
        view.findViewById<MapView>(R.id.mapview_camping_location)?.onCreate(savedInstanceState)
        view.findViewById<MapView>(R.id.mapview_camping_location)?.getMapAsync { googleMap ->
            // The map is a static preview; any tap on it or its marker opens the full map
            googleMap.uiSettings.isScrollGesturesEnabled = false
            googleMap.setOnMapClickListener {
                presenter.onMapClick()
            }
            googleMap.setOnMarkerClickListener {
                presenter.onMapClick()
                // Returning false keeps the default marker behaviour: the info window opens and
                // the camera centres on the marker, and the full map is opened as well.
                return@setOnMarkerClickListener false
            }
            map = googleMap

            // This runs after map is assigned, so the marker drawn by the presenter has a map to
            // land on.
            presenter.setInfo(id, isCamping)
        }
    }

    override fun onResume() {
        // Each lifecycle callback is forwarded to the MapView before the superclass call.
        view!!.findViewById<MapView>(R.id.mapview_camping_location)?.onResume()
        super.onResume()
    }

    override fun onStart() {
        view!!.findViewById<MapView>(R.id.mapview_camping_location)?.onStart()
        super.onStart()
    }

    override fun onStop() {
        view!!.findViewById<MapView>(R.id.mapview_camping_location)?.onStop()
        super.onStop()
    }

    override fun onPause() {
        view!!.findViewById<MapView>(R.id.mapview_camping_location)?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // This uses a safe call instead of view!!, so the MapView is destroyed only if a view
        // still exists.
        view?.findViewById<MapView>(R.id.mapview_camping_location)?.onDestroy()
        super.onDestroyView()
    }

    override fun email(email: String) {
        activity?.email(email)
    }

    override fun call(phone: String) {
        activity?.call(phone)
    }

    override fun setTelephoneNumber(phone: String?) {
        view!!.findViewById<TextViewCompat>(R.id.text_camping_location_telephone)?.text = phone
    }

    override fun openWebUrl(website: String) {
        activity?.openUrl(website)
    }

    override fun exit() {
        activity?.finish()
    }

    override fun setAddress(address: String?) {
        view!!.findViewById<TextViewCompat>(R.id.text_camping_location_address)?.text = address
    }

    override fun setCoordinates(coordinatesText: String) {
        view!!.findViewById<TextViewCompat>(R.id.text_camping_location_gps)?.text = coordinatesText
    }

    /**
     * Adds a marker with the active icon and animates the camera to zoom 10 on that point. For
     * example, (48.1, 11.5) ends up centred at city-level zoom.
     */
    override fun setMapMarker(geoLat: Double, geoLong: Double, name: String?) {
        val location = LatLng(geoLat, geoLong)
        map?.addMarker(
            MarkerOptions().position(location).title(name).icon(
                getMarkerIconFromDrawable(resources.getDrawable(R.drawable.ic_map_marker_active, null))
            )
        )
        map?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(location, 10f)
        )
    }

    override fun setWebUrl(url: String?) {
        view!!.findViewById<TextViewCompat>(R.id.text_camping_location_web_site)?.text = url
    }

    override fun openMaps(lat: Double, geoLong: Double, name: String?) {
        // A null name is passed on as an empty string.
        activity?.openMaps(lat, geoLong, name ?: "")
    }

    override fun setSendToCarVisible(visible: Boolean) {
        view!!.findViewById<Button>(R.id.button_camping_location_send_to_car)?.show(visible)
    }

    override fun showSendToCarNotify(message: String) {
        // The send-to-car callbacks post their work to the UI thread, so the presenter may call
        // them from another thread. They do nothing if the activity is gone.
        activity?.runOnUiThread {
            RouteDetailsPager.showSendToCarSuccess(context, view, message)
        }
    }

    override fun showSendToCarError(message: String) {
        activity?.runOnUiThread {
            RouteDetailsPager.showSendToCarFailure(context, view, message)
        }
    }

    override fun closeSendToCar() {
        activity?.runOnUiThread {
            RouteDetailsPager.hideSendToCarPopup()
        }
    }

    override fun openMap() {
        val intent = Intent(activity, PlacesActivity::class.java)
        intent.putExtra("bundle_is_camping", isCamping)
        intent.putExtra("bundle_camping_pitch_id", id)
        // Passes the same id and camping flag this fragment received. With a negative request
        // code, Android returns no result, so this behaves like startActivity.
        startActivityForResult(intent, -1)
    }
}
