/*
 * Declares the contract between the routes screen and its presenter. View holds the screen actions
 * the presenter triggers, and Presenter holds the click handlers, the filter-count refresh and,
 * through Authorisation, the login check that the fragment relies on.
 */
package com.welsalor.freeontour.main.routes

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.OnboardingCarousel

interface RoutesMvp {
    interface View : BaseNetworkView, OnboardingCarousel {
        fun addRoute()
        fun enableAddRouteButtonIfAuthorised()
        fun enableMenuItemsIfAuthorised()
        fun performSearch()
        fun setFilterCount(count: Int)
        fun showFilters()
        fun toggleMenuVisibility()
    }

    interface Presenter: BaseNetworkPresenter<View>, Authorisation {
        fun onAddRouteClick()
        fun onFilterClick()
        fun onQuerySubmit()
        fun refreshFilterCount()
    }
}
