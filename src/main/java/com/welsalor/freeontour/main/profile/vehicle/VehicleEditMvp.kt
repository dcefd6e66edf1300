/*
 * Contract for the vehicle edit dialog: the presenter handles brand clicks, brand picks by list
 * position, model edits, save and close, and drives the view, which also supplies the initial
 * brand id and model.
 */
package com.welsalor.freeontour.main.profile.vehicle

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.utils.Progressable

interface VehicleEditMvp {
    interface View : BaseView, Progressable {
        fun setBrands(brands: List<String>)
        fun setBrand(name: String)
        fun showBrandsDropdown()
        fun setModel(model: String)
        fun setSuccess()
        fun showError()
        fun getBrandId(): Int?
        fun getModel(): String?
    }

    interface Presenter : BasePresenter<View> {
        fun onBrandsClicked()
        fun onBrandChanged(position: Int)
        fun onModelChanged(newModel: String)
        fun onSave(): Boolean
        fun onClose()
    }
}
