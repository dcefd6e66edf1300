/*
 * Contract for the vehicle card: the presenter receives edit requests, and the view shows the
 * add-vehicle placeholder, the brand card or the edit form.
 */
package com.welsalor.freeontour.main.profile.vehicle

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface VehicleMvp {

    interface View : BaseView {
        fun showAddBrand()
        fun showBrand(url: String?, brand: String?, model: String?)
        fun showVehicleForm(brandId: Int, model: String, broadcastEdit: Boolean)
    }

    interface Presenter : BasePresenter<View> {
        fun onEditVehicle(broadcastEdit: Boolean)
    }
}
