/*
 * Contract for the places screen. The presenter takes map, filter, search and authorisation
 * questions, and the view does the navigation, menu toggling and filter badge updates it is told
 * to.
 */
package com.welsalor.freeontour.main.places

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView

interface PlacesMvp {

    interface View : BaseNetworkView {

        fun toggleMenuVisibility()
        fun notifyViewsChanged()
        fun setFilterCount(count: Int)
        fun enableMenuItemsIfAuthorised()
        fun openFilterActivity(isCamping: Boolean)
        fun openSearchActivity(isCamping: Boolean)
    }

    interface Presenter : BaseNetworkPresenter<View>, Authorisation {

        fun isMapVisible(): Boolean
        fun toggleMapView()
        fun onFilterClick(isCamping: Boolean)
        fun onQuerySubmit(isCamping: Boolean)
        fun onMapClick()
        fun refreshFilterCount(isCamping: Boolean)
    }
}
