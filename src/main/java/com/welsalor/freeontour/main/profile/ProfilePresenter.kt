/*
 * Drives the profile screen. On attach, it loads the signed-in user and the unread notification
 * count in coroutines, then pushes the name, photo, member-since date and badge count to the view.
 * Most other methods forward clicks to the view. Photo upload, vehicle edits, settings results,
 * the reservations page and sign-out first call network managers, preferences or filters. The user
 * field is set only by loadProfile and onVehicleEdited, so methods that read it check
 * isInitialized first. Coroutines launched with the shared job run on Main and are cancelled when
 * onDetach cancels that job.
 */
package com.welsalor.freeontour.main.profile

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiPhotos
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.InputOutput
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.FileUtil
import com.welsalor.freeontour.utils.REQUEST_CODE_EDIT_VEHICLE
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_STORAGE
import com.welsalor.freeontour.utils.REQUEST_CODE_SETTINGS
import com.esafirm.imagepicker.model.Image

import io.sentry.Sentry

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk

class ProfilePresenter(
    private val apiManager: ApiManager,
    private val apiProfileManager: ApiProfileManager,
    private val apiAuthenticationManager: ApiAuthenticationManager,
    private val formatter: Formatter,
    private val io: InputOutput,
    private val permissions: Permissions,
    private val preferences: Preferences,
    private val device: Device,
    private val context: Context,
    private val firebaseLogging: FirebaseLogging,
    private val routeFilters: RoutesFilters,
    private val placesFilters: PlacesFilters
) : AbsBaseNetworkPresenter<ProfileMvp.View>(), ProfileMvp.Presenter {

    /**
     * Set only by onPhotoPicked(requestCode, image). The no-argument onPhotoPicked reads it
     * without checking, so it must run after that call has assigned it.
     */
    private lateinit var photoUri: Uri

    /**
     * Stays unassigned while getUser keeps returning null. Later null results leave any earlier
     * value in place.
     */
    private lateinit var user: ApiUser

    /**
     * Parent of each coroutine launched with Dispatchers.Main + job. Cancelling it in onDetach
     * cancels all of them.
     */
    private val job = Job()

    override fun onAttach(view: ProfileMvp.View) {
        super.onAttach(view)

        // Both loads run in sequence in one coroutine, so the count request starts only after
        // loadProfile returns.
        GlobalScope.launch(Dispatchers.Main + job) {
            loadProfile()
            loadUnreadNotificationCount()
        }
        // Hides the tab only when the flag is exactly false. A null configuration, translation,
        // features or flag gives null == false, which is false, so the tab stays.
        if (view.getLanguageConfiguration()
                ?.getCurrentTranslation(preferences.getLanguage())?.features?.membercard == false
        ) {
            view.hideMembercardTab()
        }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun changePhoto() {
        if (permissions.hasStoragePermission()) {
            getView()?.pickPhoto()
        } else {
            getView()?.requestStoragePermission()
        }
    }

    /**
     * Request codes other than the storage one are ignored.
     */
    override fun onPermissionResult(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_PERMISSION_STORAGE -> {
                if (permissions.hasStoragePermission()) {
                    view?.pickPhoto()
                } else {
                    view?.showPermissionError()
                }
            }
        }
    }

    override fun onPhotoPicked(requestCode: Int, image: Image) {
        // Builds a file URI from the picker's path, stores it, logs the event and starts the
        // upload.
        val uri = Uri.fromFile(File(image.path))
        if (uri != null) {
            photoUri = uri
            firebaseLogging.logEvent("user", "change_profile_picture", Bundle())

            onPhotoPicked()
        }
    }

    override fun onPhotoPicked() = GlobalScope.launch(Dispatchers.Main + job) {
        // Without a loaded user there is no target id, so the photo is neither shown nor uploaded.
        if (!this@ProfilePresenter::user.isInitialized) return@launch
        getView()?.setPhoto(photoUri.toString())

        //upload to server
        val id = user.id

        // The view already shows the local URI. The upload result only triggers error messages;
        // success leaves the view as it is.
        val originalBytes = io.getResizedByteArrayFromUriAsync(photoUri)
        log("Byte array size: ${originalBytes.size}")

        val bytes = FileUtil().writeExif(originalBytes, photoUri, context)

        val response = apiManager.uploadPhoto(
            targetId = id,
            bytes = bytes,
            fileName = getView()?.getFileName(photoUri) ?: ""
        )
        // A null response counts as a network error. An avatar error is shown when the call
        // failed, returned no body, or returned an empty photos list.
        if (response == null) {
            getView()?.onNetworkError()
        } else if (!(response.isSuccessful && response.body() != null && !(response.body() as ApiPhotos).photos.isEmpty())) {
            getView()?.onAvatarError()
        }
    }

    internal suspend fun loadProfile() {
        // The Elvis return leaves both the field and the view untouched when getUser yields null.
        user = apiProfileManager.getUser() ?: return

        val photoUrl = user.photo?.urls?.medium
        // A null or empty medium URL falls back to the placeholder drawable.
        if (photoUrl.isNullOrEmpty()) {
            getView()?.setPhoto(R.drawable.ic_logo_placeholder)
        } else {
            getView()?.setPhoto(photoUrl)
        }
        getView()?.setName(user.displayname)
        getView()?.setMemberSince(formatter.getMonthYear(user.createdAt))
        getView()?.showActivities()
    }

    override fun onMyVehicleClicked() {
        getView()?.showMyVehicle()
    }

    override fun onMyCardClicked() {
        getView()?.showMyCard()
    }

    override fun isTablet() = device.isTablet()

    internal suspend fun loadUnreadNotificationCount() {
        // The view is read before the request, so with no view attached no request is made.
        val view = getView() ?: return
        val count = apiManager.getNotificationUnreadCount()
        // A missing response or message shows 0.
        view.setNotificationCount(count?.message?.totalUnreadNotifications ?: 0)
    }

    override fun onViewFavorites() {
        getView()?.openAllFavorites()
    }

    override fun onAddCard() {
        getView()?.showAddCardForm()
    }

    override fun onEditCard() {
        getView()?.showEditCardForm()
    }

    override fun onAddVehicle() {
        // With no saved vehicle, or no user loaded, the form gets -1 as the brand and an empty model.
        val loaded = if (::user.isInitialized) user else null
        val brand = loaded?.brand?.id ?: -1
        val model = loaded?.model ?: ""
        getView()?.showVehicleForm(brand, model)
    }

    override fun onOpenSettings() {
        getView()?.openSettings()
    }

    override fun onOpenHelp() {
        // Name and email are null if no user has loaded.
        val loaded = if (::user.isInitialized) user else null
        val userIdentity = AnonymousIdentity.Builder()
            .withNameIdentifier(loaded?.username)
            .withEmailIdentifier(loaded?.email)
            .build()

        Zendesk.INSTANCE.setIdentity(userIdentity)
        getView()?.openHelp()
    }

    override fun onVehicleEdited(requestCode: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        when (requestCode) {
            REQUEST_CODE_EDIT_VEHICLE -> {
                // Only the vehicle-edit code refreshes the user. Nothing is pushed to the view;
                // the refreshed brand and model are read later by onAddVehicle.
                apiProfileManager.getUser()?.let { user = it }
            }
        }
    }

    override fun onSettingsChanged(requestCode: Int, resultCode: Int) =
        GlobalScope.launch(Dispatchers.Main + job) {
            // The profile reloads only when settings returned RESULT_OK for the settings request
            // code.
            if (requestCode == REQUEST_CODE_SETTINGS && resultCode == Activity.RESULT_OK) {
                loadProfile()
            }
        }

    override fun onSignOutClicked() {
        getView()?.showSignOutPrompt()
    }

    override fun onImpressumClicked() {
        getView()?.openImpressumScreen()
    }

    override fun onSignOutConfirm() {
        // Remove the onlyFavorites filters
        routeFilters.removeOnlyFavoritesFilter()
        // The places filter is cleared for both argument values, false and true.
        placesFilters.removeOnlyFavoritesFilter(false)
        placesFilters.removeOnlyFavoritesFilter(true)

        firebaseLogging.logEvent("user", "logout", Bundle())

        // Clear the Sentry user
        Sentry.configureScope { scope -> scope.user = null }

        // Preferences are cleared only after the filters, analytics event and Sentry user are
        // reset. The app restarts last.
        preferences.clear()
        getView()?.restartApp()
    }

    override fun onActivitiesClicked() {
        getView()?.showActivities()
    }

    override fun onNotificationReceived() {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadUnreadNotificationCount()
        }
    }

    internal suspend fun readNotifications() {
        apiManager.readNotifications()
    }

    override fun onPageSelected(position: Int) {
        // Notifications are marked read on every page change, whichever position is selected.
        GlobalScope.launch(Dispatchers.Main + job) {
            readNotifications()
        }

        // Position 1 keeps the badge and logs an activities view. Any other position resets the
        // badge to 0.
        if (position != 1) {
            getView()?.setNotificationCount(0)
        } else {
            firebaseLogging.logEvent("profile", "view_activities", Bundle())
        }
    }

    override fun onReservations() {
        loadRequestUrl("/reservation-requests/webview?personal_access_token=", "my-reservation-requests")
    }

    /**
     * Launched without the shared job or the Main dispatcher, so onDetach does not cancel it and
     * loadUrl is called from the default dispatcher.
     */
    private fun loadRequestUrl(urlPart: String, type: String) = GlobalScope.launch {
        if (!this@ProfilePresenter::user.isInitialized) {
            return@launch
        }
        val view = getView() ?: return@launch

        // The URL is the base address, then the username, then urlPart, then the token. For
        // example, username abc and token t1 give the base followed by
        // abc/reservation-requests/webview?personal_access_token=t1.
        val url = StringBuilder().run {
            append("https://www.tour-portal.example/")
            append(user.username)
            append(urlPart)

            val response = apiAuthenticationManager.getPersonalAccessToken(listOf(type))
            val responseToken = response?.body()

            // A null response, body or token ends the coroutine here, so no URL is loaded.
            append(responseToken?.token ?: return@launch)
            toString()
        }

        view.loadUrl(url)
    }
}
