package com.welsalor.freeontour.main.places.details.location

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.routes.details.caroptions.SendToCarBottomSheet
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.routesender.RouteListener
import com.welsalor.freeontour.system.Preferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Presenter for the location part of a place detail screen. It keeps whichever camping or pitch
 * was loaded and answers view clicks from it, using the camping whenever it is non-null and the
 * pitch otherwise.
 */
class CampingLocationPresenter(
    private val preferences: Preferences,
    private val api: ApiPlacesManager,
    private val context: Context,
    private val routeClient: RouteClient,
    private val firebaseLogging: FirebaseLogging
) : AbsBasePresenter<CampingLocationMvp.View>(), CampingLocationMvp.Presenter {
    /**
     * Parent job for the loading coroutine started in setInfo, so cancelling it on detach stops a
     * pending load from reaching the view.
     */
    private val job = Job()
    /**
     * Shared by the direct send and the bottom sheet; each callback passes a localized outcome to
     * the view if it is still attached.
     */
    private var routeListener: RouteListener = object : RouteListener {
        override fun onSuccess() {
            view?.showSendToCarNotify(context.getString(R.string.title_sending_to_navigationsystem))
        }

        override fun onSuccessResponseReceived() {
            view?.closeSendToCar()
        }

        override fun onFailure() {
            view?.showSendToCarError(context.getString(R.string.error_send_to_car))
        }
    }

    /**
     * Null until loadCamping succeeds; the click handlers use that to fall back to pitch.
     */
    var camping: ApiCamping? = null
    var pitch: ApiPitch? = null

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    /**
     * Runs on the main dispatcher, so the view calls made after the suspending load happen on the
     * UI thread.
     */
    override fun setInfo(id: Long, isCamping: Boolean) {
        GlobalScope.launch(Dispatchers.Main + job) {
            if (isCamping) loadCamping(id)
            else loadPitches(id)
            // Called after the load so the marker uses the fetched coordinates. After a failed
            // load both fields are null and the marker falls back to 0.0, 0.0 with an empty title.
            onMapReady()
        }
    }

    /**
     * Fetches the camping, fills the contact fields and shows each action only when its value is
     * non-empty. A null result makes the view exit and skips everything else.
     */
    private suspend fun loadCamping(campingId: Long) {
        camping = api.getCamping(campingId)
        if (camping == null) {
            view?.exit()
            return
        }

        view?.setWebUrl(camping?.website)
        view?.setTelephoneNumber(camping?.phone)
        view?.setAddress(camping?.address)
        view?.setEmail(camping?.email)
        // With geoLat 52.37 and geoLong 4.89, the text is the hint string followed by
        // "52.37,4.89".
        view?.setCoordinates(context.getString(R.string.hint_gps_coordinates) + "${camping?.geoLat},${camping?.geoLong}")
        view?.setWebVisibility(!camping?.website.isNullOrEmpty())
        view?.setPhoneVisibility(!camping?.phone.isNullOrEmpty())
        view?.setEmailVisibility(!camping?.email.isNullOrEmpty())

        // The send-to-car action is offered only when there is a name and an address and neither
        // coordinate is exactly 0.0. Even then, routeClient availability decides visibility. If
        // the test fails, no call is made, so visibility stays as the view left it.
        camping?.let { camping ->
            if (camping.address != null && camping.name != null && camping.geoLat != 0.0 && camping.geoLong != 0.0)
                view?.setSendToCarVisible(routeClient.isAvailable())
        }
    }

    /**
     * Same steps as loadCamping, applied to a pitch.
     */
    private suspend fun loadPitches(id: Long) {
        pitch = api.getPitch(id)
        if (pitch == null) {
            view?.exit()
            return
        }
        view?.setWebUrl(pitch?.website)
        view?.setTelephoneNumber(pitch?.phone)
        view?.setAddress(pitch?.address)
        view?.setEmail(pitch?.email)
        view?.setCoordinates(context.getString(R.string.hint_gps_coordinates) + "${pitch?.geoLat},${pitch?.geoLong}")
        view?.setWebVisibility(!pitch?.website.isNullOrEmpty())
        view?.setPhoneVisibility(!pitch?.phone.isNullOrEmpty())
        view?.setEmailVisibility(!pitch?.email.isNullOrEmpty())

        pitch?.let { pitch ->
            if (pitch.address != null && pitch.name != null && pitch.geoLat != 0.0 && pitch.geoLong != 0.0)
                view?.setSendToCarVisible(routeClient.isAvailable())
        }
    }

    /**
     * A null phone number makes no call to the view.
     */
    override fun onCallClick() {
        (if (camping != null) camping?.phone else pitch?.phone)?.let {
            view?.call(it)
        }
    }

    override fun onEmailClick() {
        (if (camping != null) camping?.email else pitch?.email)?.let {
            view?.email(it)
        }
    }

    override fun onMapReady() {
        val geoLat = if (camping != null) camping?.geoLat else pitch?.geoLat
        val geoLong = if (camping != null) camping?.geoLong else pitch?.geoLong
        // The coordinates come from the camping alone when it exists. The title instead falls
        // through to the pitch name, then to an empty string, when the camping's name is null.
        val title = camping?.name ?: pitch?.name ?: ""

        view?.setMapMarker(geoLat ?: 0.0, geoLong ?: 0.0, title)
    }

    override fun onOpenMapsClick() {
        val geoLat = if (camping != null) camping?.geoLat else pitch?.geoLat
        val geoLong = if (camping != null) camping?.geoLong else pitch?.geoLong
        val title = camping?.name ?: pitch?.name ?: ""

        view?.openMaps(geoLat ?: 0.0, geoLong ?: 0.0, title)
    }

    override fun onOpenMapClick() {
        view?.openMap()
    }

    override fun onMapClick() {
        view?.openMap()
    }

    override fun onSendToCarClick(fragmentManager: FragmentManager) {
        firebaseLogging.logEvent(if (camping != null) "send2car_camping" else "send2car_pitch", Bundle())

        // checkNotNull throws IllegalStateException if neither object has a name or the chosen
        // coordinates are null.
        val name = checkNotNull(camping?.name ?: pitch?.name)
        val address = camping?.address ?: pitch?.address
        val geoLat = if (camping != null) camping?.geoLat else pitch?.geoLat
        checkNotNull(geoLat)
        val geoLong = if (camping != null) camping?.geoLong else pitch?.geoLong
        checkNotNull(geoLong)

        val point = ApiWaypoint(name = name, address = address, geoLat = geoLat, geoLong = geoLong)

        val device = routeClient.getSavedDeviceIfAvailable()

        // With a saved device, the address is sent only when both coordinates are non-zero.
        // Otherwise nothing is sent and no listener callback fires.
        if (device != null) {
            if (geoLat != 0.0 && geoLong != 0.0) {
                GlobalScope.launch(Dispatchers.Main) {
                    routeClient.sendAddress(
                        device, name = name, address = address,
                        latitude = geoLat, longitude = geoLong,
                        listener = routeListener
                    )
                }
            }
        } else {
            // Without a saved device, the waypoint and the same listener go to the sheet.
            SendToCarBottomSheet(point, routeListener).apply {
                show(fragmentManager, tag)
            }
        }
    }

    override fun onOpenWebClick() {
        (if (camping != null) camping?.websiteOutlink else pitch?.websiteOutlink)?.let {
            view?.openWebUrl(it)
        }
    }

    /**
     * Only checks that a value exists under the token key, not what it contains.
     */
    override fun isAuthorised(): Boolean = preferences.has("keyAccessToken")
}
