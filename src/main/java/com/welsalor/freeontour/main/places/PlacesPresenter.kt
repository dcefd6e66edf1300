/*
 * Handles the places screen's logic. It keeps the map-or-not flag and turns filter and search
 * actions into view navigation. It also reads the active filter count from PlacesFilters for the
 * badge. Every view call goes through a safe call, so nothing happens while detached.
 */
package com.welsalor.freeontour.main.places

import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.system.Preferences
import kotlinx.coroutines.Job

class PlacesPresenter(
    private val preferences: Preferences,
    private val filters: PlacesFilters
) : AbsBaseNetworkPresenter<PlacesMvp.View>(), PlacesMvp.Presenter {

    private val job = Job()

    /**
     * Starts false and is flipped only by onMapClick; the view reads it back through isMapVisible
     * once notifyViewsChanged fires.
     */
    private var mapViewEnabled = false

    override fun isMapVisible() = mapViewEnabled

    // Map state is switched in onMapClick
    override fun toggleMapView() {
    }

    override fun onFilterClick(isCamping: Boolean) {
        view?.openFilterActivity(isCamping)
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun refreshFilterCount(isCamping: Boolean) {
        val count = filters.getActiveFiltersCount(isCamping)
        view?.setFilterCount(count)
    }

    override fun onMapClick() {
        mapViewEnabled = !mapViewEnabled
        view?.notifyViewsChanged()
    }

    override fun onQuerySubmit(isCamping: Boolean) {
        view?.openSearchActivity(isCamping)
    }

    //region [ AUTHORISATION ]

    override fun isAuthorised(): Boolean = preferences.has("keyAccessToken")

    //endregion
}
