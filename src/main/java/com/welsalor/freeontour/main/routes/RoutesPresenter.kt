/*
 * Routes each click from the routes screen straight to the matching view method. It supplies the
 * active filter count and judges authorisation from stored preferences. Every call goes through
 * the nullable view, so calls made while detached do nothing.
 */
package com.welsalor.freeontour.main.routes

import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.system.Preferences
import kotlinx.coroutines.Job

class RoutesPresenter(
        private val preferences: Preferences,
        private val filters: RoutesFilters)
    : AbsBaseNetworkPresenter<RoutesMvp.View>(), RoutesMvp.Presenter {

    private val job = Job()

    override fun onAttach(view: RoutesMvp.View) {
        super.onAttach(view)
        // Pushes the badge count as soon as a view attaches, so the view's menu must already exist
        // by then.
        refreshFilterCount()
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onFilterClick() {
        view?.showFilters()
    }

    override fun onAddRouteClick() {
        view?.addRoute()
    }

    override fun onQuerySubmit() {
        view?.performSearch()
    }

    override fun refreshFilterCount() {
        // The count comes from RoutesFilters each time, so the badge matches whatever the filter
        // screen last saved.
        view?.setFilterCount(filters.getActiveFiltersCount())
    }

    /**
     * Authorised means a value is stored under "keyAccessToken"; the value itself is not examined.
     */
    override fun isAuthorised() = preferences.has("keyAccessToken")
}
