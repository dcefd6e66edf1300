/*
 * Declares the contract between the vehicle info screen and its presenter. The view receives
 * callbacks for brand loading, errors, selections and popups. The presenter receives the user's
 * input events and builds the bundle for the next step.
 */
package com.welsalor.freeontour.onboarding.register.vehicle_info

import android.os.Bundle
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiBrand
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

class RegisterVehicleInfoMvp {

    interface View : BaseView, Progressable {
        fun showTypeDropdown()
        fun onTypeError(text: String?)
        fun setType(position: Int)
        fun onBrandsSuccess(brands: List<ApiBrand>)
        fun onBrandsError()
        fun onNetworkError()
        fun setBrand(brandName: String)
        fun showBrandsDropdown()
        fun dismissPopups()
        fun onBrandError(message: String?)
        fun onModelError(message: String?)
    }

    interface Presenter : BasePresenter<View> {
        fun onTypeChanged(position: Int)
        fun onTypeClicked()
        fun onBrandsClicked()
        /**
         * Returns a nullable Job, so a call need not start work; the retry action ignores the
         * result.
         */
        fun getBrands(): Job?
        fun onBrandChanged(position: Int)
        fun onModelChanged(newModel: String)
        /**
         * Returns the bundle to hand on as the next screen's arguments.
         */
        fun addToBundle(bundle: Bundle): Bundle
    }
}
