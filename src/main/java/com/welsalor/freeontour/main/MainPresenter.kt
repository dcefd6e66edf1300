package com.welsalor.freeontour.main

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.webkit.URLUtil
import co.lokalise.android.sdk.LokaliseSDK
import co.lokalise.android.sdk.library.api.APIController
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.DeepLinkUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import io.sentry.Sentry
import io.sentry.protocol.User
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Request code that onPermissionResult receives back to recognise the location permission reply.
 */
const val LOCATION_REQUEST_CODE = 10

/**
 * Presenter for the main screen: bottom navigation, notification badge, user and search-key
 * loading, intent routing and location-gated Bluetooth listening.
 */
class MainPresenter(private val preferences: Preferences,
                    private val routeClient: RouteClient,
                    private val api: ApiManager,
                    private val apiProfile: ApiProfileManager,
                    private val context: Context,
                    private val searchManager: SearchManager,
                    private val permissions: Permissions) : AbsBasePresenter<MainMvp.View>(), MainMvp.Presenter {

    private var currentNav = 0

    private val job: CompletableJob = Job()
    private val existingNav: MutableSet<Int> = mutableSetOf()

    override fun onAttach(view: MainMvp.View) {
        super.onAttach(view)
        // Get token
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener { instanceIdResult ->
                    val deviceToken = instanceIdResult.token
                    log(deviceToken)
                }
        maybeLoadNotifications()
        pushDeviceToken()
        ensureLocationPermissions()
    }

    override fun onAttach(view: MainMvp.View, savedNav: Int?) {
        onAttach(view)
        view.initialize()
        // A saved value of 0 means nothing was saved, since currentNav starts at 0, so it falls
        // back to the articles tab.
        val startNav = if (savedNav != null && savedNav != 0) savedNav else R.id.nav_articles
        switchNav(startNav)
    }

    /**
     * Defaults to showing partners when the view, configuration or translation is missing.
     */
    override fun showPartners() = getView()?.let {
        it.getLanguageConfiguration()?.getCurrentTranslation(preferences.getLanguage())?.features?.partners
    } ?: true

    override fun onDetach() {
        super.onDetach()
        routeClient.stopListeningForBluetoothChanges()
    }

    override fun onOnboardingSuccess() {
        getView()?.initialize()
    }

    override fun onOnboardingFailure() {
        getView()?.exit()
    }

    override fun switchNav(itemId: Int): Boolean {
        // This runs before the same-tab check, so tapping the profile tab again still refreshes
        // favorites and clears the badge.
        if (itemId == R.id.nav_profile) {
            getView()?.setNotificationCount(0)
        }

        // Do not change fragment is the same opened in Navigation Bar
        if (currentNav == itemId) return false

        // Update menu backgrounds colors
        getView()?.unselectNav(currentNav.toString())
        currentNav = itemId

        if (existingNav.contains(currentNav)) { // Fragment already in use
            getView()?.selectNav(currentNav.toString())
        } else { // Create new fragment
            getView()?.addNav(currentNav)
        }
        // Remembering the id makes a later visit select the existing fragment instead of adding a
        // second one.
        existingNav.add(currentNav)

        // Disable swipe refresh on fragments that don't need it (all non NetworkFragments)
        val fragment = getView()?.getFragment(currentNav)
        fragment?.let {
            if (it is NavItemInterface) it.onSelect()

            // Order matters: any BaseFragment gets swipe refresh disabled and returns before the
            // BaseNetworkFragment branch is reached.
            if (it is BaseFragment) {
                it.disableSwipeRefresh()
                return@let
            }

            if (it is BaseNetworkFragment) {
                it.enableSwipeRefresh()
                it.enableOnSwipeListener()
            }
        }

        return true
    }

    /**
     * Tags are nav ids written as strings, matching the currentNav.toString() tags above. A null
     * tag is ignored, and a non-numeric tag throws NumberFormatException.
     */
    override fun addNav(tag: String?) { tag?.run { existingNav.add(tag.toInt()) } }

    override fun getCurrentNav() = currentNav

    override fun loadUser() = GlobalScope.launch(Dispatchers.IO) {

        val keys = apiProfile.getAlgoliaKeys()?.keys
        // When the keys call returns null, the app id and general key get fixed defaults, while
        // the private-routes and articles keys become empty strings.
        preferences["algoliaAppId"] = keys?.algoliaAppId ?: "YOUR_ALGOLIA_APP_ID"
        preferences["algoliaKeyGeneral"] = keys?.algoliaKeyGeneral ?: "YOUR_ALGOLIA_SEARCH_KEY"
        preferences["algoliaKeyPrivateRoutes"] = keys?.algoliaKeyPrivateRoutes.orEmpty()
        preferences["algoliaKeyArticles"] = keys?.algoliaKeyArticles.orEmpty()

        // Reads back the value just stored, so the search client gets either the fetched key or
        // its default.
        setSearchAlgoliaToken(token = preferences.getString("algoliaKeyGeneral"))

        // A null user skips the locale, analytics and Sentry id and the logged-in open count.
        apiProfile.getUser()?.let {
            preferences["keyLocale"] = it.language
            setUserHash(it.hash)
            if (!it.confirmed) getView()?.showNotConfirmedSnackBar()

            addViewedAsPremiumUserCount()
        }
    }

    private fun setUserHash(hash: String?) {
        FirebaseAnalytics.getInstance(context).apply {
            setUserId(hash)
        }
        Sentry.configureScope { scope ->
            val user = User()
            user.id = hash
            scope.user = user
        }
    }

    /**
     * The client is set on the main thread even though loadUser runs on IO.
     */
    private fun setSearchAlgoliaToken(token: String) = GlobalScope.launch(Dispatchers.Main) {
        searchManager.setAlgoliaClient(token)
    }

    private fun pushDeviceToken() {
        val androidId = Settings.Secure.getString(context.contentResolver,
                Settings.Secure.ANDROID_ID)

        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener { instanceIdResult ->
                    if (!preferences.has("keyAccessToken")) return@addOnSuccessListener

                    // The coroutine is a child of job.
                    GlobalScope.launch(Dispatchers.Main + job) {
                        val deviceToken = instanceIdResult.token
                        apiProfile.refreshToken(deviceToken, androidId)
                    }
                }
    }

    private fun maybeLoadNotifications() = GlobalScope.launch(Dispatchers.IO) {
        // Skipped while the profile tab is open, because switchNav already reset the badge to 0
        // there.
        if (currentNav == R.id.nav_profile) return@launch

        val view: MainMvp.View = getView() ?: return@launch

        val response = api.getNotificationUnreadCount()
        // A failed or empty response shows 0 and clears the badge.
        val notificationUnreadCount = response?.message?.totalUnreadNotifications ?: 0
        view.setNotificationCount(notificationUnreadCount)
    }

    override fun loadIntent(intent: Intent) {
        loadDeepLink(intent)
        loadNotificationLink(intent)
        loadVerifyUserLink(intent)
    }

    fun loadDeepLink(intent: Intent) {
        val action = intent.action
        if (action != null && isOpenedFromDeepLink(intent, action)) {
            if (intent.data != null && URLUtil.isValidUrl(intent.data.toString()) && getView() != null) {
                DeepLinkUtil(context, api)
                        .route(intent.data.toString(), getView()!!)
            }
        }
    }

    fun loadNotificationLink(intent: Intent) {
        val extras = intent.extras ?: return

        val objectId = extras.getString("object_id")
        val objectType = extras.getString("object_type")

        // Empty defaults let the contains checks run without null handling. An empty commentableId
        // means there is no parent object.
        val commentableId = extras.getString("commentable_id", "")
        val commentableType = extras.getString("commentable_type", "")

        // Matching order: objectType Camping, Pitch, Article, then commentableType Article, then
        // objectType Route, then commentableType Route. The first match returns even if its id
        // fails to parse.
        if (objectId != null && objectType != null) {
            objectType.run {
                if (contains("Camping")) {
                    try { getView()?.launchCampingDetails(objectId.toLong()) } catch (e: NumberFormatException) { }
                    return
                } else if (contains("Pitch")) {
                    try { getView()?.launchPitchDetails(objectId.toLong()) } catch (e: NumberFormatException) { }
                    return
                } else if (contains("Article")) {
                    try {
                        // With a commentableId, that id is passed first and objectId second.
                        // Without one, objectId comes first and -1 fills the second slot.
                        if (commentableId == "") getView()?.launchArticleDetails(objectId.toLong(), -1L)
                        else getView()?.launchArticleDetails(commentableId.toLong(), objectId.toLong())
                    } catch (e: NumberFormatException) { }
                    return
                }
            }
            commentableType.run {
                if (contains("Article")) {
                    try {
                        if (commentableId == "") getView()?.launchArticleDetails(objectId.toLong(), -1L)
                        else getView()?.launchArticleDetails(commentableId.toLong(), objectId.toLong())
                    } catch (e: NumberFormatException) { }
                    return
                }
            }
            objectType.run {
                if (contains("Route")) {
                    try {
                        if (commentableId == "") getView()?.launchRouteDetails(objectId.toLong(), -1L)
                        else getView()?.launchRouteDetails(commentableId.toLong(), objectId.toLong())
                    } catch (e: NumberFormatException) { }
                    return
                }
            }
            commentableType.run {
                if (contains("Route")) {
                    try {
                        if (commentableId == "") getView()?.launchRouteDetails(objectId.toLong(), -1L)
                        else getView()?.launchRouteDetails(commentableId.toLong(), objectId.toLong())
                    } catch (e: NumberFormatException) { }
                    return
                }
            }
        }
    }

    private fun loadVerifyUserLink(intent: Intent) {
        if (intent.extras == null) return
        // The two flags are independent, and both can start their flows from the same intent.
        if (intent.getBooleanExtra("bundle_open_verify_if_needed", false)) {
            getView()?.startUserConfirmation()
        }
        if (intent.getBooleanExtra("bundle_open_register_verify_if_needed", false)) {
            getView()?.startUserRegisterConfirmation()
        }
    }

    private fun isOpenedFromDeepLink(intent: Intent, action: String)
            = Intent.ACTION_VIEW == action && intent.data != null

    private fun isAction(intent: Intent, action: String): Boolean {
        val data = intent.data ?: return false
        return data.path?.contains(action) ?: false
    }

    override fun onNotificationReceived() {
        GlobalScope.launch(Dispatchers.Main) {
            maybeLoadNotifications()
        }
    }

    override fun setupLokalise(activity: BaseActivity) {
        // Init runs once per process. Later calls only rebind the activity and locale and refresh
        // translations.
        if (APIController.instance == null) {
            LokaliseSDK.init("YOUR_LOKALISE_SDK_TOKEN", "YOUR_LOKALISE_PROJECT_ID", context)
        }

        LokaliseSDK.setCrossProcessProtection(true)
        LokaliseSDK.clearCallbacks()
        LokaliseSDK.getInstance().updateContext(activity)
        LokaliseSDK.setLocale(preferences.getLanguage())
        LokaliseSDK.setPreRelease(false)
        LokaliseSDK.updateTranslations()
    }

    override fun isAuthorised() = preferences.has("keyAccessToken")

    private fun onLocationPermissionsGranted() {
        routeClient.listenForBluetoothChanges()
    }

    private fun ensureLocationPermissions() {
        val permissionCheck = permissions.hasLocationPermission()
        if (permissionCheck) {
            onLocationPermissionsGranted()
        } else {
            getView()?.requestLocationPermission()
        }
    }

    override fun onPermissionResult(requestCode: Int) {
        // 10 is the location permission request code
        if (requestCode == 10) {
            // Permission is checked again rather than trusting the result arrays, so a denial
            // leaves Bluetooth listening off.
            val permissionCheck = permissions.hasLocationPermission()
            if (permissionCheck) {
                onLocationPermissionsGranted()
            }
        }
    }

    override fun isFirstBoot(): Boolean {
        val sharedPref = context.getSharedPreferences("isFirstBoot", Context.MODE_PRIVATE)

        // A missing key counts as a first boot until something stores false under it.
        return sharedPref?.getBoolean("isFirstBoot", true) ?: false
    }

    override fun setAlreadyRequestedReview() {
        preferences["showedInAppReview"] = true
    }

    override fun getAlreadyRequestedReview() = preferences.getBoolean("showedInAppReview")

    override fun shouldShowInAppReview() = preferences.shouldShowInAppReview()

    private fun addViewedAsPremiumUserCount() {
        preferences.addOpenedAppAsLoggedInUserCount()
    }
}
