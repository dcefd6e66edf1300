/*
 * Drives the tablet places screen. It tracks whether the camping or pitch tab is active and keeps
 * the filter count in step with that tab. Map updates, details and search are delegated to a map
 * presenter. setMapPresenter must be called before any method that uses placeMapPresenter, because
 * that lateinit field throws on first access otherwise. Authorisation is decided only by whether
 * the preferences hold "keyAccessToken".
 */
package com.welsalor.freeontour.main.places.landscape

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.places.map.PlaceMapMvp
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.REQUEST_CODE_CAMPING_FILTER
import com.welsalor.freeontour.utils.REQUEST_CODE_PITCHES_FILTER

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class PlacesTabletPresenter(
        private val filters: PlacesFilters,
        private val preferences: Preferences,
) : AbsBasePresenter<PlacesTabletMvp.View>(), PlacesTabletMvp.Presenter {

    /**
     * Cancelled when the view detaches.
     */
    private val job: CompletableJob = Job()
    lateinit var placeMapPresenter: PlaceMapMvp.Presenter

    private var isCamping: Boolean = true

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onFilterClick() {
        view?.openFilter(isCamping)
    }

    override fun isCamping(): Boolean = isCamping

    override fun refreshFilterCount(isCamping: Boolean) {
        view?.setFilterCount(filters.getActiveFiltersCount(isCamping))
    }

    override fun onTabChange(position: Int) {
        if (isAuthorised()) {
            // Position 0 is the camping tab, and any other position selects pitches.
            isCamping = position == 0
            refreshFilterCount(isCamping)
            view?.sendFirebaseEvent(position)
            placeMapPresenter.toggleCamping(isCamping)
        } else {
            // Without a token, the camping tab only shows the unauthorised state and leaves
            // isCamping, the filter count and the map unchanged. Any other tab hides that state,
            // switches to pitches (isCamping becomes false) and shows the menu and map.
            if (position == 0) {
                view?.showUnauthorised()
            } else {
                view?.hideUnauthorised()
                isCamping = position == 0
                refreshFilterCount(isCamping)
                view?.sendFirebaseEvent(position)
                placeMapPresenter.toggleCamping(isCamping)
                view?.showMenuAndMap()
            }
        }
    }

    override fun isAuthorised() = preferences.has("keyAccessToken")

    override fun onFilterChange(requestCode: Int) {
        // Request codes of the camping and pitch filter screens
        when (requestCode) {
            REQUEST_CODE_CAMPING_FILTER,
            REQUEST_CODE_PITCHES_FILTER -> reload()
        }
    }

    override fun setMapPresenter(mapPresenter: PlaceMapMvp.Presenter) {
        placeMapPresenter = mapPresenter
    }

    override fun onDetailsClick(id: Long) {
        placeMapPresenter.mapMarkerClickedTablet(id)
    }

    override fun openDetails(id: Long) {
        view?.openDetailsFragment(id, isCamping)
    }

    /**
     * Asks the map presenter to fetch data again, then refreshes the filter count for the current
     * tab.
     */
    override fun reload() {
        placeMapPresenter.updateDataTablet()
        refreshFilterCount(isCamping)
    }

    override fun onPitchesReload(pitches: List<ApiSearchPitch>) {
        view?.onPitchesReload(pitches, this)
    }

    override fun onCampingReload(campings: List<ApiSearchCamping>) {
        view?.onCampingReload(campings, this)
    }

    override fun closeDetails(id: Long) {
        placeMapPresenter.closeDetails()
    }

    override fun searchQuery(query: String) {
        placeMapPresenter.searchQuery(query)
    }
}
