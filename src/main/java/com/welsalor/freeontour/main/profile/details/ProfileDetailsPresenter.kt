/*
 * Runs a profile screen. On attach it fetches the user, shows favorites and, on phones, fills the
 * brand and membercard areas. Other handlers either forward straight to the view or fetch data
 * first. The fetched user is kept in a field that later handlers read for the vehicle form, the
 * help identity, the reservations URL and the card holder name. Coroutines launched with job run
 * on the main dispatcher and are cancelled in onDetach, while the reservations and sign-out
 * coroutines are not tied to it.
 */
package com.welsalor.freeontour.main.profile.details

import android.app.Activity
import android.os.Bundle

import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.REQUEST_CODE_EDIT_VEHICLE
import com.welsalor.freeontour.utils.REQUEST_CODE_SETTINGS

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk

class ProfileDetailsPresenter(private val apiProfileManager: ApiProfileManager, private val apiAuthenticationManager: ApiAuthenticationManager,
                               private val formatter: Formatter, private val preferences: Preferences, private val device: Device,
                               private val routeFilters: RoutesFilters, private val placesFilters: PlacesFilters, private val firebaseLogging: FirebaseLogging) : AbsBaseNetworkPresenter<ProfileDetailsMvp.View>(), ProfileDetailsMvp.Presenter{

    /**
     * Null until getUser first returns a value; a later failed fetch returns early and keeps the
     * previous user.
     */
    private var user: ApiUser? = null
    /**
     * Parent for the screen's coroutines, so cancelling it in onDetach stops any profile or
     * membercard load still in flight.
     */
    private val job = Job()

    override fun onAttach(view: ProfileDetailsMvp.View) {
        super.onAttach(view)
        // Running on Main lets loadProfile update the view directly between its suspending network
        // calls.
        GlobalScope.launch(Dispatchers.Main + job) {
            loadProfile()
        }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onViewFavorites() {
        view?.openAllFavorites()
    }

    override fun onAddCard() {
        view?.showAddCardForm()
    }

    override fun onEditCard() {
        view?.showEditCardForm()
    }

    override fun onAddVehicle() {
        // With no user or no brand, -1 and an empty string are passed as the no-value defaults.
        val brandId = user?.brand?.id ?: -1
        val tariffId = user?.model ?: ""
        view?.showVehicleForm(brandId, tariffId)
    }

    override fun onOpenSettings() {
        view?.openSettings()
    }

    override fun onOpenReservations() {
        // The path ends with the query parameter name, so the token is appended straight after it;
        // for username u1 the result is root +
        // "u1/reservation-requests/webview?personal_access_token=" + token.
        loadRequestUrl("/reservation-requests/webview?personal_access_token=", "my-reservation-requests")
    }

    /**
     * This is not tied to job and runs on the main thread. The URL is the site root, then
     * username, then urlPart, then the token for requestType.
     */
    private fun loadRequestUrl(urlPart: String, requestType: String) = GlobalScope.launch(Dispatchers.Main) {
        view?.let {
            val urlBuilder = StringBuilder()
            urlBuilder.append("https://www.campingportal.example/")
            // return@launch ends the coroutine quietly, so without a loaded user or a token no URL
            // is opened.
            val username = user?.username ?: return@launch
            urlBuilder.append(username)
            urlBuilder.append(urlPart)

            val token = apiAuthenticationManager.getPersonalAccessToken(listOf(requestType))?.body()?.token ?: return@launch
            val url = urlBuilder.append(token).toString()
            it.loadUrl(url)
        }
    }

    override fun onOpenHelp() {
        // Set anonymous identity with data you want
        val id = AnonymousIdentity.Builder()
                .withNameIdentifier(user?.username)
                .withEmailIdentifier(user?.email)
                .build()
        // Set before opening help so the identity carries username and email; both are null if the
        // profile never loaded.
        Zendesk.INSTANCE.setIdentity(id)
        view?.openHelp()
    }

    /**
     * Only REQUEST_CODE_EDIT_VEHICLE does work, and it refetches the user and redraws the brand
     * only, not the membercard.
     */
    override fun onVehicleEdited(requestCode: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        when (requestCode) {
            REQUEST_CODE_EDIT_VEHICLE -> refreshUserAndLoadBrand()
        }
    }

    override fun onSettingsChanged(requestCode: Int, resultCode: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        // A settings result other than RESULT_OK leaves the shown profile unchanged.
        if (requestCode == REQUEST_CODE_SETTINGS && resultCode == Activity.RESULT_OK) {
            loadProfile()
        }
    }

    override fun onSignOutClicked() {
        view?.showSignOutPrompt()
    }

    override fun onImpressumClicked() {
        view?.openImpressumScreen()
    }

    override fun onSignOutConfirm() = GlobalScope.launch(Dispatchers.Main) {
        // Favorites-only filters are dropped for routes and for both places variants before
        // preferences are wiped and the app restarts.
        routeFilters.removeOnlyFavoritesFilter()
        placesFilters.removeOnlyFavoritesFilter(false)
        placesFilters.removeOnlyFavoritesFilter(true)

        firebaseLogging.logEvent("user", "logout", Bundle())
        preferences.clear()
        view?.restartApp()
    }

    private suspend fun loadProfile() {
        user = apiProfileManager.getUser() ?: return
        view?.showFavorites()
        loadBrand()

        // Tablets skip the membercard; loadBrand makes the same check and returns early.
        if(!isTablet()) {
            setMembercardData()
        }
    }

    override fun onMembercardChanged() = GlobalScope.launch(Dispatchers.Main + job) {
        setMembercardData()
    }

    private suspend fun setMembercardData() {
        // Only an explicit false hides the card; a null anywhere in the chain falls through and
        // the card is loaded.
        if(view?.getLanguageConfiguration()?.getCurrentTranslation(preferences.getLanguage())?.features?.membercard == false) {
            view?.hideCard()
            return
        }

        val membercard = apiProfileManager.getMembercard()
        if (membercard == null) {
            view?.showAddCard()
        } else {
            if (!membercard.activated) {
                val name = "${user?.firstname} ${user?.lastname}"
                var brandImage = ""
                val brands = apiProfileManager.getBrands()
                // The logo comes from the full brand list matched on brandId; no match leaves an
                // empty logo string.
                val brand = brands?.brands?.firstOrNull { it.id == membercard.brandId }
                brand?.logos?.small?.let { brandImage = it }
                view?.showUnactivatedCard(brandImage, name)
            } else {
                val brands = apiProfileManager.getBrands()
                val brand = brands?.brands?.firstOrNull { it.id == membercard.brandId }
                var logoUrl =""
                brand?.logos?.small?.let { logoUrl = it }
                val cardnumber = formatter.getMembercard(membercard.cardnumber)
                val name = "${user?.firstname} ${user?.lastname}"
                val validity = membercard.validUntilReadable()
                view?.showCard(logoUrl, cardnumber, name, validity)
            }
        }
    }

    private fun loadBrand() {
        if(isTablet()) {
            return
        }

        val brand = user?.brand
        if (brand == null) {
            view?.showAddBrand()
        } else {
            val logoUrl = brand.logos?.small ?: ""
            // The brand name is shown only without a logo: a brand with a small logo passes an
            // empty name, one without passes its name and an empty URL.
            val name = if(logoUrl.isEmpty()) brand.name else ""
            view?.showBrand(logoUrl, name, user?.model)
        }
    }

    private suspend fun refreshUserAndLoadBrand() {
        // Unlike loadProfile, a null user result changes nothing, and favorites and membercard are
        // not redrawn.
        apiProfileManager.getUser()?.let {
            user = it
            loadBrand()
        }
    }

    override fun onMyVehicleClicked() {
        view?.showMyVehicle()
    }

    override fun onMyCardClicked() {
        view?.showMyCard()
    }

    override fun isTablet(): Boolean = device.isTablet()

    override fun refreshData() {
        // Repeats the onAttach load.
        GlobalScope.launch(Dispatchers.Main + job) {
            loadProfile()
        }
    }
}
