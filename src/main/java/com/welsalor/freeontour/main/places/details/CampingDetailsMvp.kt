/*
 * Defines the contract between the place details screen and its presenter. The presenter pushes
 * title, address, photos, rating, like and favourite state, and tab setup into View, and View
 * forwards user actions such as like, favourite, share, image taps and reservation requests to
 * Presenter.
 */
package com.welsalor.freeontour.main.places.details

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.base.Language
import com.welsalor.freeontour.base.OnboardingCarousel
import kotlinx.coroutines.Job
import java.util.ArrayList

interface CampingDetailsMvp {

    /**
     * Also takes the onboarding carousel and language roles from the shared base contracts.
     */
    interface View : BaseView, OnboardingCarousel, Language {
        fun setToolbarTitle(name: String)
        fun setAddress(address: String)
        fun setPhoto(id: Int)
        fun setPhoto(url: String)
        fun setPhotoCount(count: String)

        fun setRating(rating: Float?)
        fun setFavorited(drawableId: Int)
        fun setLiked(count: String, drawableId: Int)
        fun openImageSlider(photos: ArrayList<String>)

        fun sharePlace(url: String)
        fun broadcastItemChanged(type: String, id: Long)
        /**
         * Builds the tab pager; isPartner is one of the inputs that decide whether the bonus tab
         * is shown.
         */
        fun setData(id: Long, isCamping: Boolean, isPartner: Boolean)
        fun showReservationButton()
        /**
         * The value passed in is loaded into the reservation web view as a URL, as it is.
         */
        fun loadReservationUrl(reservationToken: String)
    }

    /**
     * Methods returning Job start asynchronous work, and their results come back through View
     * calls.
     */
    interface Presenter : BasePresenter<View>, Authorisation {
        fun setCampingInfo(id: Long, isCamping: Boolean, slug: String)
        fun onFavoriteToggle(): Job
        fun onLikeToggle(): Job
        fun onImageClick()
        fun onShare()
        /**
         * Queried repeatedly by the view's pager adapter, both when building tabs and when
         * counting and titling them.
         */
        fun showPartner(): Boolean
        fun loadReservationRequestUrl(): Job
    }
}
