/*
 * Defines the contract for the tablet places screen. The presenter decides, and the View shows or
 * hides the menu, map, filter, details and unauthorised states. Reloaded camping and pitch lists
 * are handed to the View together with the presenter itself, so the lists that receive them can
 * call back into it.
 */
package com.welsalor.freeontour.main.places.landscape

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.main.places.map.PlaceMapMvp
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch

interface PlacesTabletMvp {
    interface View : BaseView {
        fun showMenuAndMap()
        fun hideMenuAndMap()
        fun openFilter(isCamping: Boolean)
        fun closeFilter()
        fun setFilterCount(count: Int)
        fun openDetailsFragment(id: Long, isCamping: Boolean)
        fun closeDetailsFragment(id: Long)
        fun onPitchesReload(pitches: List<ApiSearchPitch>, placesPresenter: Presenter)
        fun onCampingReload(camping: List<ApiSearchCamping>, placesPresenter: Presenter)

        fun showUnauthorised()
        fun hideUnauthorised()
        fun sendFirebaseEvent(position: Int)
    }

    /**
     * Through Authorisation, the presenter also answers whether the user is signed in, which
     * changes how tab changes are handled.
     */
    interface Presenter : BasePresenter<View>, Authorisation {
        fun onFilterClick()
        fun onFilterChange(requestCode: Int)
        fun setMapPresenter(mapPresenter: PlaceMapMvp.Presenter)
        fun reload()
        fun searchQuery(query: String)
        fun isCamping(): Boolean
        fun onPitchesReload(pitches: List<ApiSearchPitch>)
        fun onCampingReload(campings: List<ApiSearchCamping>)
        fun openDetails(id: Long)
        fun closeDetails(id: Long)
        fun refreshFilterCount(isCamping: Boolean)
        fun onTabChange(position: Int)
        fun onDetailsClick(id: Long)
    }
}
