/*
 * Drives a partner details screen. On attach it logs a view event and, in a coroutine on the main
 * thread tied to `job`, loads the partner by numeric id or by slug, then fetches the user and
 * membercard. The loaded partner fills the view, and the shared `mapReady` flag places the map
 * marker whichever finishes last, the map or the partner load. Send-to-car either sends straight
 * to a saved device or opens a bottom sheet, and both paths report through one shared route
 * listener. The shop button opens the partner URL with the membercard number appended.
 */
package com.welsalor.freeontour.main.partners.details

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.routes.details.caroptions.SendToCarBottomSheet
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiMembercard
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.routesender.RouteListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PartnerDetailsPresenter(
    private val api: ApiManager,
    private val apiProfile: ApiProfileManager,
    private val context: Context,
    private val routeClient: RouteClient,
    private val firebaseLogging: FirebaseLogging
) : AbsBasePresenter<PartnerDetailsMvp.View>(),
    PartnerDetailsMvp.Presenter {

    private var user: ApiUser? = null
    private var membercard: ApiMembercard? = null

    /**
     * Cancelled in onDetach, which stops the coroutines launched with this job once the view is
     * gone.
     */
    private val job = Job()

    private var partner: ApiPartner? = null
    private var mapReady: Boolean = false

    override fun onAttach(view: PartnerDetailsMvp.View) {
        super.onAttach(view)

        firebaseLogging.logEvent("partners", "view", Bundle().apply {
            putString(
                "object_id",
                if (view.hasPartnerId()) view.getPartnerId().toString() else view.getPartnerSlug()
            )
        })

        // The steps run in order, so the user and membercard are requested only after the partner
        // call returns, and checkMembercard sees the fetched user. The coroutine keeps running
        // after exit() is called for a missing partner.
        GlobalScope.launch(Dispatchers.Main + job) {
            if (view.hasPartnerId()) loadPartner(view.getPartnerId()) else loadPartner(view.getPartnerSlug())
            user = apiProfile.getUser()
            membercard = apiProfile.getMembercard()
            checkMembercard()
        }
    }

    /**
     * A null result from the API closes the screen instead of filling the views.
     */
    private suspend fun loadPartner(id: Long) {
        api.getPartner(id).let { partner ->
            if (partner == null) {
                view?.exit()
            } else {
                setPartner(partner)
            }
        }
    }

    private suspend fun loadPartner(slug: String) {
        api.getPartner(slug).let {
            if (it == null) {
                view?.exit()
            } else {
                setPartner(it)
            }
        }
    }

    private fun setPartner(partner: ApiPartner) {
        this@PartnerDetailsPresenter.partner = partner
        initViews()

        // Send-to-car visibility is updated only when both coordinates are non-zero; otherwise the
        // view keeps its own setting.
        if (partner.geoLat != 0.0 && partner.geoLong != 0.0) {
            GlobalScope.launch(Dispatchers.Main + job) {
                view?.setSendToCarVisible(routeClient.isAvailable())
            }
        }
    }

    private fun initViews() {
        view?.apply {
            partner?.also {
                setPartnerAddress(it.address)
                // The hint is followed directly by "lat,long", so 52.5 and 13.4 give the hint text
                // plus "52.5,13.4".
                setPartnerCoordinates("${context.getString(R.string.hint_gps_coordinates)}${it.geoLat},${it.geoLong}")
                setPartnerDescription(it.description)
                setPartnerDiscountText(it.discountDescription)
                // An empty or null discount leaves the discount value unset.
                it.discount?.takeIf { discount -> discount.isNotEmpty() }?.let { discount ->
                    setPartnerDiscountValue(discount)
                }
                setPartnerWebUrl(it.website)
                setWebVisibility(!it.website.isNullOrEmpty())
                setTitle(it.name)
            }
        }

        // If the map became ready before the partner loaded, the marker is placed now that
        // coordinates exist.
        if (mapReady) {
            onMapReady()
        }
    }

    override fun onOpenMapsClick() {
        // With no partner loaded, maps opens at 0.0, 0.0 with a null name.
        val lat = partner?.geoLat ?: 0.0
        val long = partner?.geoLong ?: 0.0
        view?.openMaps(lat, long, partner?.name)
    }

    override fun onSendToCarClick(fragmentManager: FragmentManager) {
        partner?.also { partner ->
            firebaseLogging.logEvent("send2car_partner", Bundle())
            val waypoint = ApiWaypoint(
                name = partner.name,
                address = partner.address,
                geoLat = partner.geoLat,
                geoLong = partner.geoLong
            )
            // A saved device is used directly and skips the bottom sheet. That path needs both
            // coordinates to be non-zero and otherwise returns silently, after the event is
            // already logged.
            val savedDevice = routeClient.getSavedDeviceIfAvailable()
            if (savedDevice != null) {
                if (partner.geoLat == 0.0 || partner.geoLong == 0.0) {
                    return
                }
                GlobalScope.launch(Dispatchers.Main) {
                    routeClient.sendAddress(
                        savedDevice,
                        partner.name,
                        partner.address,
                        partner.geoLat,
                        partner.geoLong,
                        routeListener
                    )
                }
            } else {
                val sendToCar = SendToCarBottomSheet(waypoint, routeListener)
                sendToCar.show(fragmentManager, sendToCar.tag)
            }
        }
    }

    /**
     * Shared by the direct send and the bottom sheet: failure shows an error, success shows a
     * notification, and a received response closes the send-to-car UI.
     */
    private val routeListener = object : RouteListener {
        override fun onFailure() {
            view?.showSendToCarError(context.getString(R.string.error_send_to_car))
        }

        override fun onSuccess() {
            view?.showSendToCarNotify(context.getString(R.string.title_sending_to_navigationsystem))
        }

        override fun onSuccessResponseReceived() {
            view?.closeSendToCar()
        }
    }

    override fun onOpenWebClick() {
        partner?.website?.also { view?.openWebUrl(it) }
    }

    override fun onShoppingNowClick() {
        // When no partner is loaded, `partner?.id.toString()` logs the text "null".
        firebaseLogging.logEvent("partners", "tap_buy_now", Bundle().apply {
            putString(
                "object_id",
                partner?.id.toString()
            )
        })
        // Nothing opens without both a membercard and a partnerUrl. For a URL U and card number
        // 123, the opened address is U?cardnumber=123.
        membercard?.let { card ->
            val cardNumber = card.cardnumber
            partner?.partnerUrl?.also { view?.openWebUrl("$it?cardnumber=$cardNumber") }
        }
    }

    override fun onMapReady() {
        val lat = partner?.geoLat ?: 0.0
        val lng = partner?.geoLong ?: 0.0
        val title = partner?.name ?: ""
        // The flag is set even before the partner exists, so initViews can call this again once
        // data arrives.
        mapReady = true
        // A marker is set only when both coordinates are non-zero. A 0.0 value is treated as "no
        // location".
        if (lat != 0.0 && lng != 0.0) {
            view?.setPartnerMapMarker(lat, lng, title)
        }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    private fun checkMembercard() {
        // A null user, or a false or null hasMembercard, hides the shop button.
        if (!(user?.hasMembercard ?: false)) {
                view?.hideShopButtonIfNoMembercard()
        }
    }
}
