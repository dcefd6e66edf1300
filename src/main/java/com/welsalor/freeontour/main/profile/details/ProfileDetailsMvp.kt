/*
 * The view–presenter contract for the profile details screen. The view draws the vehicle,
 * membership card and favourites sections, opens the settings, help and impressum screens, and
 * handles the sign-out prompt, storage permission and app restart. It also takes network and
 * language behaviour from its parent interfaces. Presenter methods that do asynchronous work
 * return their coroutine Job, and two of them receive request or result codes.
 */
package com.welsalor.freeontour.main.profile.details

import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.Language

import kotlinx.coroutines.Job

interface ProfileDetailsMvp {

    interface View : BaseNetworkView, Language {

        fun showVehicleForm(brandId: Int, model: String)
        /**
         * Unlike showCard, this takes no number or expiry, only an optional logo and a name.
         */
        fun showUnactivatedCard(logo: String?, name: String)
        /**
         * All three values may be null, so the view must handle a missing image or text.
         */
        fun showBrand(url: String?, brand: String?, model: String?)
        fun showCard(logo: String?, number: String, name: String, expiry: String)
        fun showAddBrand()
        fun showAddCard()
        fun showMyVehicle()
        fun showMyCard()
        fun showFavorites()
        fun showAddCardForm()
        fun showEditCardForm()
        fun openSettings()
        fun openImpressumScreen()
        fun openHelp()
        fun openAllFavorites()
        fun loadUrl(url: String)
        fun showSignOutPrompt()
        fun requestStoragePermission()
        fun showPermissionError()
        fun hideCard()

        fun onAvatarError()
        fun restartApp()
    }

    interface Presenter : BaseNetworkPresenter<View> {
        /**
         * The presenter, not the view, answers whether the device is a tablet.
         */
        fun isTablet(): Boolean
        fun onViewFavorites()
        fun onMyVehicleClicked()
        fun onMyCardClicked()
        fun onAddVehicle()
        fun onAddCard()
        fun onEditCard()
        fun onMembercardChanged(): Job
        fun onImpressumClicked()
        fun onSignOutClicked()
        fun onSignOutConfirm(): Job
        fun onOpenReservations()
        fun onVehicleEdited(requestCode: Int): Job
        fun refreshData()
        fun onOpenHelp()
        fun onOpenSettings()
        fun onSettingsChanged(requestCode: Int, resultCode: Int): Job
    }

}
