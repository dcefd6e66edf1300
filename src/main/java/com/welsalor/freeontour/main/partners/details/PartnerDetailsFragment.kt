/*
 * Shows one partner's details in an online or offline layout, chosen from the fragment arguments,
 * and acts as the passive view for an injected presenter. onCreateView reads the arguments and
 * picks the layout. onViewCreated attaches the presenter, wires the buttons to presenter callbacks
 * and starts the embedded map, whose readiness is reported through onMapReady. The presenter then
 * pushes text, visibility changes and the map marker back through the setter methods. The start,
 * resume, pause, stop and destroy-view callbacks are forwarded to the MapView before the
 * superclass runs.
 */
package com.welsalor.freeontour.main.partners.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.openMaps
import com.welsalor.freeontour.extensions.openUrl
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.main.routes.details.RouteDetailsPager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.koin.android.ext.android.inject

class PartnerDetailsFragment : BaseFragment(), PartnerDetailsMvp.View {
    /**
     * Resolved lazily from Koin on first use.
     */
    override val presenter: PartnerDetailsMvp.Presenter by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Bundle.getLong and getBoolean return 0 and false for a missing key, so partnerId and
        // partnerOnline are null only when the fragment has no arguments at all. partnerSlug is
        // also null when just its key is missing.
        val partnerId = arguments?.getLong(ARG_PARTNER_ID)
        val partnerSlug = arguments?.getString(ARG_PARTNER_SLUG)
        val partnerOnline = arguments?.getBoolean(ARG_PARTNER_ONLINE)

        return when {
            // && binds tighter than ||, so this exits when there are no arguments, or when the id
            // is 0 and no slug was passed. For example, id 0 with slug "x" still loads. Returning
            // null creates no view, so onViewCreated does not run.
            partnerId == 0L && partnerSlug == null || partnerOnline == null -> {
                exit()
                null
            }
            // partnerOnline is smart-cast to Boolean here because the previous branch caught null;
            // true selects the online layout.
            partnerOnline -> {
                inflater.inflate(R.layout.fragment_partner_details_online, container, false)
            }
            else -> {
                inflater.inflate(R.layout.fragment_partner_details_offline, container, false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        disableSwipeRefresh()
        setHasOptionsMenu(true)

        // The presenter is attached before any click listener or map callback is registered, so
        // those callbacks reach an already attached presenter.
        presenter.onAttach(this)

        // Every lookup uses a safe call because an id missing from the inflated layout returns
        // null; that view then simply gets no listener.
        requireView().findViewById<Button>(R.id.button_partner_details_offline)?.setOnClickListener {
            presenter.onOpenMapsClick()
        }

        requireView().findViewById<Button>(R.id.button_partner_details_send_to_car)?.setOnClickListener {
            // fragmentManager is null when the fragment is detached, and in that case the click
            // does nothing.
            fragmentManager?.let { presenter.onSendToCarClick(it) }
        }

        requireView().findViewById<Button>(R.id.button_partner_details_online)?.setOnClickListener {
            presenter.onShoppingNowClick()
        }

        requireView().findViewById<Button>(R.id.text_partner_details_web_url_open)?.setOnClickListener {
            presenter.onOpenWebClick()
        }

        // The MapView must receive onCreate before getMapAsync. The callback stores the map before
        // notifying the presenter, so a marker set in response to onMapReady finds a non-null map.
        requireView().findViewById<MapView>(R.id.mapview_partner_details_discount)
            ?.onCreate(savedInstanceState)
        requireView().findViewById<MapView>(R.id.mapview_partner_details_discount)
            ?.getMapAsync { googleMap: GoogleMap ->
                map = googleMap
                presenter.onMapReady()
            }
    }

    companion object {
        private const val ARG_PARTNER_ID = "bundle_partner_id"
        private const val ARG_PARTNER_SLUG = "bundle_partner_slug"
        private const val ARG_PARTNER_ONLINE = "bundle_partner_online"
    }

    /**
     * Null until getMapAsync delivers the map; marker calls made before then are silently dropped.
     */
    var map: GoogleMap? = null

    override fun hasPartnerId(): Boolean {
        // 0 doubles as "no id", since getPartnerId returns it both for a missing key and for
        // missing arguments.
        return getPartnerId() != 0L
    }

    override fun getPartnerId(): Long {
        return arguments?.getLong(ARG_PARTNER_ID, 0) ?: 0L
    }

    override fun getPartnerSlug(): String {
        return arguments?.getString(ARG_PARTNER_SLUG, "") ?: ""
    }

    override fun setTitle(name: String?) {
        activity?.let { it.setupToolbar(title = name ?: "", homeAsUp = true) }
    }

    override fun setWebVisibility(visible: Boolean) {
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_im_web)?.show(visible)
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_web_url)?.show(visible)
        requireView().findViewById<Button>(R.id.text_partner_details_web_url_open)?.show(visible)
    }

    override fun openWebUrl(url: String) {
        activity?.openUrl(url)
    }

    /**
     * Each call adds another marker, so earlier markers stay, and animates the camera to zoom
     * level 10 centred on the new one. Both steps are skipped while map is null.
     */
    override fun setPartnerMapMarker(geoLat: Double, geoLong: Double, name: String?) {
        val location = LatLng(geoLat, geoLong)
        println("$geoLat : $geoLong")
        map?.addMarker(MarkerOptions().position(location).title(name))
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 10.0f))
    }

    override fun onResume() {
        // view is nullable in these callbacks, and a layout without the map id yields null, so the
        // forward is skipped rather than failing.
        view?.findViewById<MapView>(R.id.mapview_partner_details_discount)
            ?.onResume()
        super.onResume()
    }

    override fun onStart() {
        view?.findViewById<MapView>(R.id.mapview_partner_details_discount)
            ?.onStart()
        super.onStart()
    }

    override fun onStop() {
        view?.findViewById<MapView>(R.id.mapview_partner_details_discount)
            ?.onStop()
        super.onStop()
    }

    override fun onPause() {
        view?.findViewById<MapView>(R.id.mapview_partner_details_discount)
            ?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // requireView still works during onDestroyView, and the map is destroyed before super
        // runs, while its view is still attached.
        requireView().findViewById<MapView>(R.id.mapview_partner_details_discount)
            ?.onDestroy()
        super.onDestroyView()
    }

    override fun exit() {
        // Finishing the host activity closes the whole screen, not just this fragment.
        activity?.finish()
    }

    override fun setPartnerDiscountValue(discountValue: String?) {
        // Both the online and offline ids are written and shown because the method does not know
        // which layout was inflated; whichever id is missing returns null and is skipped. The
        // title is shown even when discountValue is null.
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_discount_online)?.text =
            discountValue
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_discount_offline)?.text =
            discountValue

        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_discount_offline)
            ?.show(true)
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_discount_online)
            ?.show(true)
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_discount_title)
            ?.show(true)
    }

    override fun setPartnerDiscountText(discountText: String?) {
        // fromHtml turns the markup into styled text; a null discountText is passed through
        // unconverted.
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_discount_text_online)?.text =
            discountText?.fromHtml()
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_discount_text_offline)?.text =
            discountText?.fromHtml()
    }

    override fun setPartnerAddress(address: String?) {
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_address)?.text =
            address
    }

    override fun setPartnerCoordinates(coordinatesText: String?) {
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_gps)?.text =
            coordinatesText
    }

    override fun setPartnerDescription(description: String?) {
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_description_online)?.text =
            description?.fromHtml()
    }

    override fun openMaps(geoLat: Double, geoLong: Double, name: String?) {
        activity?.openMaps(geoLat, geoLong, name ?: "")
    }

    override fun setSendToCarVisible(visible: Boolean) {
        requireView().findViewById<Button>(R.id.button_partner_details_send_to_car)?.show(visible)
    }

    override fun setPartnerWebUrl(url: String?) {
        requireView().findViewById<com.welsalor.freeontour.views.TextViewCompat>(R.id.text_partner_details_web_url)?.text =
            url
    }

    override fun showSendToCarNotify(message: String) {
        // Posting to the UI thread lets the presenter report send-to-car results from any thread.
        // Nothing happens once the fragment has no activity.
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

    override fun hideShopButtonIfNoMembercard() {
        // Hides the button unconditionally; the membership check named by the method is left to
        // the caller.
        requireView().findViewById<Button>(R.id.button_partner_details_online)?.visibility = View.GONE
    }
}
