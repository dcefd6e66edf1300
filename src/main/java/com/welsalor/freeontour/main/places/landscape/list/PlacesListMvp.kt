/*
 * Defines the contract between the list fragment, its adapter rows and the presenter. The fragment
 * acts as View and receives reloads and refresh requests. Each row acts as Item and receives plain
 * values from the presenter. The Presenter combines the view lifecycle, the adapter callbacks
 * (count, type, bind, click) and the authorisation check.
 */
package com.welsalor.freeontour.main.places.landscape.list

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.main.places.landscape.PlacesTabletMvp
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch

interface PlacesListMvp {

    interface View : BaseView {
        fun onPitchesReload(pitches: List<ApiSearchPitch>, placesPresenter: PlacesTabletMvp.Presenter)
        fun onCampingReload(pitches: List<ApiSearchCamping>, placesPresenter: PlacesTabletMvp.Presenter)
        /**
         * The mode flag as read from the fragment's arguments.
         */
        fun isCamping(): Boolean
        fun notifyDataSetChanged()
        fun showEmptyView(show: Boolean)
    }

    interface Item {
        fun setPhoto(url: String)
        fun setTitle(title: String)
        fun setTitleText(text: String)
        fun setLocation(location: String)
        fun setStars(count: Float)
    }

    interface Presenter : BasePresenter<View>, BaseAdapterPresenter<Item>, Authorisation {
        /**
         * The view is passed explicitly, and the presenter refreshes and toggles the empty message
         * on that view.
         */
        fun onPitchesReload(pitches: List<ApiSearchPitch>, placesPresenter: PlacesTabletMvp.Presenter, view: View)
        fun onCampingReload(campings: List<ApiSearchCamping>, placesPresenter: PlacesTabletMvp.Presenter, view: View)
        /**
         * Chooses whether the count, bind and click use the campings or the pitches.
         */
        fun setIsCamping(isCamping: Boolean)
    }

}
