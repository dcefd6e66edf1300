package com.welsalor.freeontour.main.profile.vehicle

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VehiclePresenter(private val api: ApiProfileManager): AbsBasePresenter<VehicleMvp.View>(), VehicleMvp.Presenter {
    /**
     * @property user
     * Used for editing the vehicle.
     */
    private lateinit var user: ApiUser

    override fun onAttach(view: VehicleMvp.View) {
        super<AbsBasePresenter>.onAttach(view)
        GlobalScope.launch(Dispatchers.Main + Job()) {
            loadBrand()
        }
    }

    /**
     * Loads the users vehicle and shows it.
     * If one has not been set, show the add vehicle
     * view instead.
     */
    private suspend fun loadBrand() {
        // If getUser returns null, nothing is shown and user stays unset.
        api.getUser()?.let {
            user = it
            val brand = user.brand
            if(brand == null) {
                view?.showAddBrand()
            } else {
                val brandLogo = brand.logos?.small ?: ""
                // The name is shown only when there is no small logo. With logo "" the brand name
                // is passed; with any logo the name is "".
                val brandName = if(brandLogo.isEmpty()) brand.name else ""
                view?.showBrand(brandLogo, brandName, user.model)
            }
        }
    }

    /**
     * Before loadBrand has set user, the form gets no brand and no model.
     */
    override fun onEditVehicle(broadcastEdit: Boolean) {
        val loaded = if (::user.isInitialized) user else null
        // A missing brand is sent as id -1 and a missing model as "".
        view?.showVehicleForm(loaded?.brand?.id ?: -1, loaded?.model ?: "", broadcastEdit)
    }

}
