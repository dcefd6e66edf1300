/*
 * Defines the contract between the partner details screen and its presenter. The view exposes the
 * partner identity read from its arguments, plus setters and navigation actions. The presenter
 * receives button clicks and map readiness. Control runs from view events into the presenter and
 * back out through the view's setters.
 */
package com.welsalor.freeontour.main.partners.details

import androidx.fragment.app.FragmentManager
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface PartnerDetailsMvp {

    interface View : BaseView {
        fun hideShopButtonIfNoMembercard()
        /**
         * The view accepts either a numeric id or a slug, so the presenter can check hasPartnerId
         * before choosing which identifier to use.
         */
        fun hasPartnerId(): Boolean
        fun getPartnerId(): Long
        fun getPartnerSlug(): String
        fun setTitle(name: String?)

        fun setWebVisibility(visible: Boolean)

        fun openWebUrl(url: String)
        fun setPartnerMapMarker(geoLat: Double, geoLong: Double, name: String?)
        fun setPartnerDiscountValue(discountValue: String?)
        fun setPartnerDiscountText(discountText: String?)
        fun setPartnerAddress(address: String?)
        fun setPartnerCoordinates(coordinatesText: String?)
        fun setPartnerDescription(description: String?)
        fun openMaps(geoLat: Double, geoLong: Double, name: String?)
        fun setSendToCarVisible(visible: Boolean)
        fun setPartnerWebUrl(url: String?)

        fun showSendToCarNotify(message: String)
        fun showSendToCarError(message: String)
        fun closeSendToCar()
    }

    interface Presenter : BasePresenter<PartnerDetailsMvp.View> {

        fun onOpenMapsClick()
        fun onShoppingNowClick()
        fun onOpenWebClick()
        fun onSendToCarClick(fragmentManager: FragmentManager)
        fun onMapReady()
    }
}
