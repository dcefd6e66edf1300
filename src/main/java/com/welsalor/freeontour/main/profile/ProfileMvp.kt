/*
 * Declares the contract for the profile screen. The presenter reacts to clicks, permission and
 * picker results and settings or vehicle edits. The view shows the name, photo, membership date,
 * notification count, favourites, the member card and the vehicle or brand, and opens the other
 * screens. Network and language support come from the base interfaces.
 */
package com.welsalor.freeontour.main.profile

import android.net.Uri
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.Language
import com.esafirm.imagepicker.model.Image
import kotlinx.coroutines.Job

interface ProfileMvp {

    interface View : BaseNetworkView, Language {
        fun showPermissionError()
        fun openAllFavorites()
        fun setName(name: String?)
        fun setPhoto(url: String?)
        /**
         * This overload takes a resource id, and the one above takes a nullable URL.
         */
        fun setPhoto(id: Int)
        fun setMemberSince(date: String)
        fun setNotificationCount(count: Int)
        fun onNetworkError()
        fun restartApp()
        fun openImpressumScreen()
        fun openHelp()
        fun showSignOutPrompt()
        fun showFavorites()
        fun loadUrl(url: String)
        fun showMyCard()
        fun showMyVehicle()
        fun hideMembercardTab()
        fun showActivities()
        fun showAddBrand()
        fun showBrand(url: String?, brand: String?, model: String?)
        /**
         * Returns null when no file name can be found for the Uri.
         */
        fun getFileName(uri: Uri): String?
        fun requestStoragePermission()
        fun pickPhoto()
        fun openSettings()
        fun onAvatarError()
        fun showAddCard()
        /**
         * Only the logo may be null, and the number, name and expiry must be present.
         */
        fun showCard(logo: String?, number: String, name: String, expiry: String)
        fun showAddCardForm()
        fun showEditCardForm()
        fun showVehicleForm(brandId: Int, model: String)
    }

    interface Presenter : BaseNetworkPresenter<View> {
        fun onViewFavorites()
        fun onNotificationReceived()
        fun onSignOutClicked()
        fun onSignOutConfirm()
        fun onPermissionResult(requestCode: Int)
        /**
         * Takes the request code and the picked image. The no-argument overload below returns a
         * Job instead.
         */
        fun onPhotoPicked(requestCode: Int, image: Image)
        fun changePhoto()
        fun onAddCard()
        fun onEditCard()
        fun onAddVehicle()
        /**
         * Returning the Job lets callers wait for or cancel the work started for that request.
         */
        fun onSettingsChanged(requestCode: Int, resultCode: Int): Job
        fun onVehicleEdited(requestCode: Int): Job
        fun isTablet(): Boolean
        fun onPageSelected(position: Int)
        fun onOpenSettings()
        fun onOpenHelp()
        fun onMyCardClicked()
        fun onMyVehicleClicked()
        fun onImpressumClicked()
        fun onPhotoPicked(): Job
        fun onReservations()
        fun onActivitiesClicked()
    }
}
