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
import com.welsalor.freeontour.main.profile.confirm.UserConfirmationActivity
import com.welsalor.freeontour.unauthorised.CarouselActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.android.ext.android.inject

/**
 * The profile tab position differs depending on whether partners are shown.
 */
private const val INDEX_PROFILE = 0

private const val INDEX_PROFILE_WITHOUT_PARTNERS = 1

private const val BUNDLE_CURRENT_NAV = "bundle_current_nav"

/**
 * The launcher: bottom navigation with one fragment per tab (tagged with the nav id), opening the
 * first-boot carousel on the first start.
 */
class MainActivity : BaseActivity(), MainMvp.View {

    override val presenter: MainMvp.Presenter by inject()

    private val notificationReceiver = broadcastReceiver { _, _ -> presenter.onNotificationReceived() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (presenter.isFirstBoot()) startActivity(Intent(this, FirstBootCarouselActivity::class.java))

        supportFragmentManager.fragments.forEach { presenter.addNav(it.tag) }
        presenter.onAttach(this, savedInstanceState?.getInt(BUNDLE_CURRENT_NAV))
        presenter.setupLokalise(this)
        presenter.loadUser()
        presenter.loadIntent(intent)
        register(notificationReceiver, "action_new_notification")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(BUNDLE_CURRENT_NAV, presenter.getCurrentNav())
    }

    override fun onDestroy() {
        unregister(notificationReceiver)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenter.onPermissionResult(requestCode)
    }

    override fun initialize() {
        bottom_navigation.menu.findItem(R.id.nav_partners).isVisible = presenter.showPartners()
        bottom_navigation.setOnNavigationItemSelectedListener { presenter.switchNav(it.itemId) }
    }

    override fun addNav(tag: Int) {
        supportFragmentManager.beginTransaction().add(R.id.container, getFragment(tag), tag.toString()).commitNow()
        bottom_navigation.menu.findItem(tag)?.isChecked = true
    }

    /**
     * The tab's fragment once added, else a new one; a tab whose area is not built yet gets an
     * empty fragment.
     */
    override fun getFragment(tag: Int): Fragment = supportFragmentManager.findFragmentByTag(tag.toString()) ?: when (tag) {
        else -> Fragment()
    }

    override fun selectNav(tag: String) {
        supportFragmentManager.findFragmentByTag(tag)?.let { supportFragmentManager.beginTransaction().show(it).commitNow() }
        bottom_navigation.menu.findItem(tag.toInt())?.isChecked = true
    }

    override fun unselectNav(tag: String) {
        supportFragmentManager.findFragmentByTag(tag)?.let { supportFragmentManager.beginTransaction().hide(it).commitNow() }
    }

    override fun navigateTo(index: Int) {
        bottom_navigation.selectedItemId = bottom_navigation.menu.getItem(index).itemId
    }

    override fun viewMyRoutes() {
        bottom_navigation.selectedItemId = R.id.nav_routes
    }

    override fun viewAllRoutes() {
        bottom_navigation.selectedItemId = R.id.nav_routes
    }

    override fun launchArticleDetails(articleSlug: String) {
    }

    override fun launchArticleDetails(articleId: Long, commentId: Long) {
    }

    override fun launchRouteDetails(routeId: Long, commentId: Long) {
    }

    override fun launchPitchDetails(pitchSlug: String) {
    }

    override fun launchPitchDetails(pitchId: Long) {
    }

    override fun launchCampingDetails(campingId: Long) {
    }

    override fun launchPartnerDetails(partnerId: Long) {
    }

    /**
     * Called from the presenter's IO coroutines too, hence the hop to the UI thread.
     */
    override fun setNotificationCount(count: Int) = runOnUiThread {
        bottom_navigation.getOrCreateBadge(R.id.nav_profile).apply {
            number = count
            isVisible = count > 0
        }
    }

    override fun startUserConfirmation() {
        startActivity(Intent(this, UserConfirmationActivity::class.java))
    }

    override fun startUserRegisterConfirmation() {
        startActivity(Intent(this, UserConfirmationActivity::class.java).putExtra("bundle_open_register_verify_if_needed", true))
    }

    override fun showNotConfirmedSnackBar() = runOnUiThread { snack(R.string.message_not_confirmed) }

    override fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_REQUEST_CODE)
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(this, CarouselActivity::class.java))
    }

    override fun getLanguageConfiguration() = getLanguageConfigurationFromFile()!!
}
