/*
 * Runs the main screen's bottom navigation. Each tab's fragment is added once to a single
 * container, tagged with the tab's menu item id. After that it is shown or hidden instead of
 * replaced, so each tab keeps its state. The injected presenter owns which tab is current: the
 * activity passes lifecycle events to it and implements the view calls it makes back, such as
 * adding, showing and hiding tab fragments, launching detail screens and setting the profile
 * badge. onCreate only records the restored tab. The presenter is attached in the first onStart,
 * and from then on its switchNav drives initialize, addNav, selectNav and unselectNav.
 */
package com.welsalor.freeontour.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.getLanguageConfigurationFromFile
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.first_boot.FirstBootCarouselActivity
import com.welsalor.freeontour.main.articles.ArticlesFragment
import com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity
import com.welsalor.freeontour.main.partners.categories.PartnersCategoriesFragment
import com.welsalor.freeontour.main.partners.details.PartnerActivity
import com.welsalor.freeontour.main.places.PlacesFragment
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.places.landscape.PlacesTabletFragment
import com.welsalor.freeontour.main.profile.ProfileFragment
import com.welsalor.freeontour.main.routes.RoutesFragment
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.main.profile.confirm.UserConfirmationActivity
import com.welsalor.freeontour.unauthorised.CarouselActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.android.ext.android.inject

/**
 * Indexes that navigateTo maps to the Profile tab rather than to a menu position, so index 0 or 1
 * never selects the first or second menu item.
 */
const val INDEX_PROFILE = 0

const val INDEX_PROFILE_WITHOUT_PARTNERS = 1

/**
 * Key under which the current tab's menu item id is saved in onSaveInstanceState and read back in
 * onCreate.
 */
private const val BUNDLE_CURRENT_NAV = "bundle_current_nav"

/**
 * The launcher: bottom navigation with one fragment per tab (tagged with the nav id), opening the
 * first-boot carousel on the first start.
 */
class MainActivity : BaseActivity(), MainMvp.View {

    /**
     * Resolved by Koin on first access, which happens in onCreate through isFirstBoot.
     */
    override val presenter: MainMvp.Presenter by inject()

    /**
     * Registered in onCreate for "action_new_notification" and unregistered in onDestroy; each
     * broadcast makes the presenter fetch the unread count again.
     */
    private val notificationReceiver = broadcastReceiver { _, _ -> presenter.onNotificationReceived() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The first-boot carousel opens on top, and the rest of this setup still runs underneath
        // it.
        if (presenter.isFirstBoot()) startActivity(Intent(this, FirstBootCarouselActivity::class.java))

        // Stays null on a fresh start. getInt yields 0 when the key is missing, and the presenter
        // treats both null and 0 as "start on Articles".
        savedNav = savedInstanceState?.getInt(BUNDLE_CURRENT_NAV)
        register(notificationReceiver, "action_new_notification")
    }

    /**
     * Held only until the one-time attach in onStart passes it to the presenter.
     */
    private var savedNav: Int? = null
    private var attached = false

    /**
     * The tabs' fragments get their views once the activity has started, so the presenter is
     * attached here, once.
     */
    override fun onStart() {
        super.onStart()
        if (attached) return
        attached = true
        // Fragments the fragment manager restored after recreation are registered first, so that
        // switchNav inside onAttach shows them instead of adding a duplicate under the same tag.
        supportFragmentManager.fragments.forEach { presenter.addNav(it.tag) }
        presenter.onAttach(this, savedNav)
        presenter.setupLokalise(this)
        presenter.loadUser()
        // Routes the launch intent: deep link, notification extras and verification flags, in that
        // order.
        presenter.loadIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A menu item id, or 0 if no tab was selected yet.
        outState.putInt(BUNDLE_CURRENT_NAV, presenter.getCurrentNav())
    }

    override fun onDestroy() {
        unregister(notificationReceiver)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant results are not passed on; the presenter checks only the request code and then
        // reads the permission state again itself.
        presenter.onPermissionResult(requestCode)
    }

    override fun initialize() {
        // The presenter answers true unless the language configuration for the stored language
        // turns partners off.
        bottom_navigation.menu.findItem(R.id.nav_partners).isVisible = presenter.showPartners()
        // A guest's Profile tab is the onboarding carousel, and the current tab stays selected.
        bottom_navigation.setOnNavigationItemSelectedListener {
            // The listener's return value decides whether the tapped item becomes selected.
            // switchNav returns false when the current tab is tapped again, and a guest tapping
            // Profile gets false too.
            if (it.itemId == R.id.nav_profile && !presenter.isAuthorised()) { showOnboardingCarousel(); false }
            else presenter.switchNav(it.itemId)
        }
    }

    override fun addNav(tag: Int) {
        // commitNow makes the fragment findable by its tag at once, which switchNav relies on when
        // it calls getFragment right after addNav. The tag is the id as a string so that selectNav
        // can turn it back into a menu id.
        supportFragmentManager.beginTransaction().add(R.id.container, getFragment(tag), tag.toString()).commitNow()
        bottom_navigation.menu.findItem(tag)?.isChecked = true
    }

    /**
     * The tab's fragment once added, else a new one; a tab whose area is not built yet gets an
     * empty fragment.
     */
    override fun getFragment(tag: Int): Fragment = supportFragmentManager.findFragmentByTag(tag.toString()) ?: when (tag) {
        R.id.nav_articles -> ArticlesFragment()
        // A boolean resource picks the tablet or phone variant of the Places tab.
        R.id.nav_places -> if (resources.getBoolean(R.bool.is_tablet)) PlacesTabletFragment() else PlacesFragment()
        R.id.nav_routes -> RoutesFragment()
        R.id.nav_partners -> PartnersCategoriesFragment()
        R.id.nav_profile -> ProfileFragment()
        else -> Fragment()
    }

    override fun selectNav(tag: String) {
        // Show and hide keep the fragment and its views alive. If no fragment has this tag, only
        // the menu check mark changes.
        supportFragmentManager.findFragmentByTag(tag)?.let { supportFragmentManager.beginTransaction().show(it).commitNow() }
        bottom_navigation.menu.findItem(tag.toInt())?.isChecked = true
    }

    override fun unselectNav(tag: String) {
        // The first switchNav calls this with "0", which matches no fragment and so does nothing.
        supportFragmentManager.findFragmentByTag(tag)?.let { supportFragmentManager.beginTransaction().hide(it).commitNow() }
    }

    /**
     * The profile indexes don't fit the tab order, so the Profile tab is found by its id.
     */
    override fun navigateTo(index: Int) {
        // For example, index 2 selects the third menu item's id. Assigning selectedItemId goes
        // through the listener set in initialize, so switchNav runs as if the tab had been tapped.
        bottom_navigation.selectedItemId = if (index == INDEX_PROFILE || index == INDEX_PROFILE_WITHOUT_PARTNERS) R.id.nav_profile
            else bottom_navigation.menu.getItem(index).itemId
    }

    override fun viewMyRoutes() {
        // Selecting the tab first runs switchNav, which adds the Routes fragment if needed with
        // commitNow. getFragment below then returns that instance, and the safe cast skips the
        // call for any other fragment type.
        bottom_navigation.selectedItemId = R.id.nav_routes
        (getFragment(R.id.nav_routes) as? RoutesFragment)?.viewMyRoutes()
    }

    override fun viewAllRoutes() {
        bottom_navigation.selectedItemId = R.id.nav_routes
        (getFragment(R.id.nav_routes) as? RoutesFragment)?.viewRoutes()
    }

    /**
     * Set by the tablet Places fragment; closeDetail and closeFilter do nothing until it is set.
     */
    private var tabletFragment: PlacesTabletFragment? = null

    fun setTabletFragment(fragment: PlacesTabletFragment) {
        tabletFragment = fragment
    }

    fun closeDetail(pitchId: Long) {
        tabletFragment?.closeDetailsFragment(pitchId)
    }

    fun closeFilter() {
        tabletFragment?.closeFilter()
    }

    override fun launchArticleDetails(articleSlug: String) {
        startActivity(Intent(this, ArticleDetailsActivity::class.java).putExtra("bundle_article_slag", articleSlug))
    }

    /**
     * A commentId of -1 is what the presenter passes when a notification carries no comment id.
     */
    override fun launchArticleDetails(articleId: Long, commentId: Long) {
        startActivity(Intent(this, ArticleDetailsActivity::class.java).putExtra("bundle_article_id", articleId).putExtra("bundle_comment_id", commentId))
    }

    override fun launchRouteDetails(routeId: Long, commentId: Long) {
        startActivity(Intent(this, RouteDetailsActivity::class.java).putExtra("bundle_route_id", routeId).putExtra("bundle_comment_id", commentId))
    }

    override fun launchPitchDetails(pitchSlug: String) {
        // Pitches and campings share CampingDetailsActivity and the same id key; bundle_is_camping
        // tells them apart.
        startActivity(Intent(this, CampingDetailsActivity::class.java).putExtra("bundle_camping_pitch_slug", pitchSlug).putExtra("bundle_is_camping", false))
    }

    override fun launchPitchDetails(pitchId: Long) {
        startActivity(Intent(this, CampingDetailsActivity::class.java).putExtra("bundle_camping_pitch_id", pitchId).putExtra("bundle_is_camping", false))
    }

    override fun launchCampingDetails(campingId: Long) {
        startActivity(Intent(this, CampingDetailsActivity::class.java).putExtra("bundle_camping_pitch_id", campingId).putExtra("bundle_is_camping", true))
    }

    override fun launchPartnerDetails(partnerId: Long) {
        startActivity(Intent(this, PartnerActivity::class.java).putExtra("bundle_partner_id", partnerId))
    }

    /**
     * Called from the presenter's IO coroutines too, hence the hop to the UI thread.
     */
    override fun setNotificationCount(count: Int) = runOnUiThread {
        // The badge is hidden at zero. For example, switching to Profile sends 0 and removes it.
        bottom_navigation.getOrCreateBadge(R.id.nav_profile).apply {
            number = count
            isVisible = count > 0
        }
    }

    override fun startUserConfirmation() {
        startActivity(Intent(this, UserConfirmationActivity::class.java))
    }

    override fun startUserRegisterConfirmation() {
        // Carries the same flag that the presenter's loadVerifyUserLink reads from an incoming
        // intent.
        startActivity(Intent(this, UserConfirmationActivity::class.java).putExtra("bundle_open_register_verify_if_needed", true))
    }

    override fun showNotConfirmedSnackBar() = runOnUiThread { snack(R.string.message_not_confirmed) }

    override fun requestLocationPermission() {
        // LOCATION_REQUEST_CODE (10) is the value onPermissionResult compares against.
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_REQUEST_CODE)
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(this, CarouselActivity::class.java))
    }

    /**
     * Throws if no configuration can be read from the file.
     */
    override fun getLanguageConfiguration() = getLanguageConfigurationFromFile()!!
}
