/*
 * Backs the vehicle edit screen. On attach it takes the starting brand id and model from the view,
 * loads the brand list and fills the view. It then tracks the user's edits, and on save it calls
 * the profile API only when something changed. Every coroutine runs on the main dispatcher under
 * one job, which onDetach cancels so pending loads and saves stop touching a detached view.
 */
package com.welsalor.freeontour.main.profile.vehicle

import android.os.Bundle
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiBrand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VehicleEditPresenter(
        private val api: ApiProfileManager,
        private val firebaseLogging: FirebaseLogging
) : AbsBasePresenter<VehicleEditMvp.View>(), VehicleEditMvp.Presenter {

    /**
     * Parent of every coroutine launched here; cancelling it cancels them all.
     */
    private val job = Job()
    private lateinit var brands: List<ApiBrand>
    /**
     * -1 stands for no brand and is used when the view supplies none.
     */
    private var brandId: Int = -1
    private var model: String = ""
    /**
     * Set only when a brand or model differs from the current value; onSave uses it to choose
     * between calling the API and just exiting.
     */
    private var isDataChanged: Boolean = false

    override fun onAttach(view: VehicleEditMvp.View) {
        super.onAttach(view)
        brandId = view.getBrandId() ?: -1
        model = view.getModel() ?: ""

        GlobalScope.launch(Dispatchers.Main + job) {
            loadFromDatabase()
        }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onBrandsClicked() {
        view?.showBrandsDropdown()
    }

    override fun onBrandChanged(position: Int) {
        // Brands are compared by id, so picking the brand that is already selected neither updates
        // the view nor marks the data as changed.
        val brandId = brands[position].id
        if (brandId != this.brandId) {
            this.brandId = brandId
            isDataChanged = true
            view?.setBrand(brands[position].name)
        }
    }

    override fun onModelChanged(newModel: String) {
        if (newModel != this.model) {
            this.model = newModel
            isDataChanged = true
        }
    }

    override fun onSave(): Boolean {
        if (isDataChanged) {
            GlobalScope.launch(Dispatchers.Main + job) {
                updateVehicle()
            }
        } else {
            view?.exit()
        }
        // Returns true in both branches, whether or not a save was started.
        return true
    }

    private suspend fun updateVehicle() {
        firebaseLogging.logEvent(
                "profile",
                "change_brand",
                Bundle())
        // A null result counts as failure: the error is shown and the screen stays open.
        if (api.updateProfile(brandId, model) == null) {
            view?.showError()
            return
        }
        view?.setSuccess()
        view?.exit()
    }

    override fun onClose() {
        view?.exit()
    }

    private suspend fun loadFromDatabase() {
        api.getBrands()?.apply {
            this@VehicleEditPresenter.brands = brands

            // With an empty list nothing is pushed to the view, not even the model.
            if (brands.isEmpty()) return

            view?.setBrands(brands.map { it.name })

            // Shows the brand whose id matches the one taken in onAttach; with -1 or no match the
            // brand text is left unset.
            brands.forEach {
                if (it.id == brandId) {
                    view?.setBrand(it.name)
                }
            }

            view?.setModel(model)
        }
    }
}
