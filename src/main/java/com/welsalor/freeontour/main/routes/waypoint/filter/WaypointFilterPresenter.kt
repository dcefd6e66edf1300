/*
 * Keeps the filter being edited, updates one flag for each checkbox toggle, and on save broadcasts
 * it through the view before closing.
 */
package com.welsalor.freeontour.main.routes.waypoint.filter

import com.welsalor.freeontour.base.AbsBasePresenter

class WaypointFilterPresenter : AbsBasePresenter<WaypointFilterMvp.View>(), WaypointFilterMvp.Presenter {

    /**
     * Set in onAttach, so a toggle or save before then throws because the property is still
     * uninitialized.
     */
    private lateinit var filter: WaypointFilter

    override fun onAttach(view: WaypointFilterMvp.View) {
        super.onAttach(view)
        // Set before the check calls, because checking a box can call back into the toggle
        // handlers, which write to this field.
        filter = view.filters ?: WaypointFilter(true, true, true, true)
        view.checkAddresses(filter.addresses)
        view.checkCampings(filter.campings)
        view.checkPitches(filter.pitches)
        view.checkPartners(filter.partners)
    }

    override fun onAddressesToggled(checked: Boolean) {
        filter.addresses = checked
    }

    override fun onCampingssToggled(checked: Boolean) {
        filter.campings = checked
    }

    override fun onPitchesToggled(checked: Boolean) {
        filter.pitches = checked
    }

    override fun onPartnersToggled(checked: Boolean) {
        filter.partners = checked
    }

    override fun onSave(): Boolean {
        view?.broadcastFilters(filter)
        view?.exit()
        return true
    }

    override fun onClose() {
        view?.exit()
    }

}
