/*
 * Defines the contract between the waypoint filter dialog and its presenter: the view supplies the
 * starting filter and shows checkbox states, while the presenter receives toggles, save and close.
 */
package com.welsalor.freeontour.main.routes.waypoint.filter

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface WaypointFilterMvp {

    interface Presenter: BasePresenter<View> {
        fun onAddressesToggled(checked: Boolean)
        fun onCampingssToggled(checked: Boolean)
        fun onPitchesToggled(checked: Boolean)
        fun onPartnersToggled(checked: Boolean)
        /**
         * Returns whether the save click was handled.
         */
        fun onSave(): Boolean
        fun onClose()
    }

    interface View : BaseView {
        val filters: WaypointFilter?
        fun checkAddresses(checked: Boolean)
        fun checkCampings(checked: Boolean)
        fun checkPitches(checked: Boolean)
        fun checkPartners(checked: Boolean)
        fun broadcastFilters(filter: WaypointFilter)
    }

}
