/*
 * Collects a vehicle's brand, type and model from the registration view and writes them into a
 * Bundle. Attaching a view starts a brand fetch, and the fetched list is cached in brands. Later
 * brand choices are looked up in that list by position. Each value keeps its starting value (-1 or
 * an empty string) until its change callback runs, and addToBundle writes whatever values are
 * current.
 */
package com.welsalor.freeontour.onboarding.register.vehicle_info

import android.os.Bundle
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiBrand
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RegisterVehicleInfoPresenter(private val apiProfile: ApiProfileManager) :
    AbsBasePresenter<RegisterVehicleInfoMvp.View>(),
    RegisterVehicleInfoMvp.Presenter {

    /**
     * Parent job that is combined with Dispatchers.Main for the brand-fetch coroutine.
     */
    private val job: CompletableJob = Job()
    private var brandId = -1
    private var type = ""
    private var model = ""
    /**
     * Filled only after a successful response, so a failed fetch is tried again on the next
     * getBrands.
     */
    private var brands: List<ApiBrand> = emptyList()

    override fun onAttach(view: RegisterVehicleInfoMvp.View) {
        super.onAttach(view)
        // Every attach calls getBrands, and after the first success the cached list is returned.
        getBrands()
    }

    override fun onDetach() {
        view?.dismissPopups()
        super.onDetach()
    }

    override fun onBrandChanged(position: Int) {
        // The position must be within brands, so this throws if it is called before the brands
        // load.
        brandId = brands[position].id
        view?.setBrand(brands[position].name)
        // Passing null clears any earlier error shown for the field.
        view?.onBrandError(null)

    }

    override fun onModelChanged(newModel: String) {
        this.model = newModel
        view?.onModelError(null)
    }

    // Brands are fetched once and reused from the cached list afterwards
    override fun getBrands() = GlobalScope.launch(Dispatchers.Main + job) {
        if (brands.isNotEmpty()) {
            view?.onBrandsSuccess(brands)
        } else
            apiProfile.getBrandsWithResponse()?.let {
                val body = it.body()
                if (it.isSuccessful && body != null) {
                    view?.onBrandsSuccess(body.brands)
                    brands = body.brands
                } else {
                    view?.onBrandsError()
                }

            } ?: kotlin.run {
            view?.onNetworkError()
        }
    }

    override fun onBrandsClicked() {
        view?.showBrandsDropdown()
    }

    override fun onTypeClicked() {
        view?.showTypeDropdown()
    }

    override fun onTypeChanged(position: Int) {
        // For example, position 2 gives "van", and any position outside 0..3 gives an empty
        // string.
        type = when (position) {
            0 -> "camper"
            1 -> "caravan"
            2 -> "van"
            3 -> "no camper or caravan"
            else -> ""
        }

        // The view receives the position, not the mapped string.
        view?.setType(position)
        view?.onTypeError(null)
    }

    override fun addToBundle(bundle: Bundle): Bundle {
        // -1 when no brand was picked.
        bundle.putInt("brand_id", brandId)
        // This is an empty string when no type was chosen.
        bundle.putString("vehicle_type", type)
        bundle.putString("model", model)
        return bundle
    }

}
