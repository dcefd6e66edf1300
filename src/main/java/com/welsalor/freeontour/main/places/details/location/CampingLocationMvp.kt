/*
 * Defines the contract between the camping location screen and its presenter. The View side has
 * setters that fill or show fields, plus actions that hand off to other apps or screens. The
 * Presenter receives setInfo once with the place id and camping flag, then click events, and
 * answers through View. Presenter also extends Authorisation.
 */
package com.welsalor.freeontour.main.places.details.location

import androidx.fragment.app.FragmentManager
import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface CampingLocationMvp {

    interface View : BaseView {

        fun setWebVisibility(isVisible: Boolean)

        fun setEmail(email: String?)

        fun setPhoneVisibility(isVisible: Boolean)

        fun setEmailVisibility(isVisible: Boolean)

        fun openMaps(lat: Double, geoLong: Double, name: String?)

        fun email(email: String)

        fun call(phone: String)

        fun setTelephoneNumber(phone: String?)

        fun setWebUrl(url: String?)

        fun openWebUrl(website: String)

        fun setCoordinates(coordinatesText: String)

        fun setAddress(address: String?)

        fun setMapMarker(geoLat: Double, geoLong: Double, name: String?)

        /**
         * The fragment runs these three send-to-car calls on the UI thread, so a presenter may
         * call them from a background thread.
         */
        fun showSendToCarNotify(message: String)

        fun closeSendToCar()

        fun openMap()

        fun setSendToCarVisible(visible: Boolean)

        fun showSendToCarError(message: String)
    }

    interface Presenter : BasePresenter<View>, Authorisation {

        fun setInfo(id: Long, isCamping: Boolean)

        fun onOpenMapsClick()

        fun onEmailClick()

        fun onOpenWebClick()

        fun onCallClick()

        fun onMapClick()

        fun onSendToCarClick(fragmentManager: FragmentManager)

        fun onOpenMapClick()

        fun onMapReady()
    }
}
