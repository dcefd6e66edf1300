/*
 * Defines the contract between the main activity and its presenter. View lists the UI operations
 * the presenter drives: tab fragments, detail screens, the profile badge and the permission
 * request. Presenter lists the entry points the activity calls from its lifecycle and from the
 * navigation listener. Tabs are identified throughout by menu item ids, as an Int in View.addNav
 * and getFragment, and as the fragment tag string in selectNav, unselectNav and Presenter.addNav.
 */
package com.welsalor.freeontour.main

import android.content.Intent
import androidx.fragment.app.Fragment
import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.base.Language
import com.welsalor.freeontour.base.OnboardingCarousel
import kotlinx.coroutines.Job

interface MainMvp {

    interface View : BaseView,
                     OnboardingCarousel,
                     Language {

        fun initialize()

        fun addNav(tag: Int)

        fun getFragment(tag: Int): Fragment

        fun navigateTo(index: Int)

        fun launchArticleDetails(articleSlug: String)
        fun launchArticleDetails(articleId: Long, commentId: Long)
        fun launchRouteDetails(routeId: Long, commentId: Long)
        fun launchPitchDetails(pitchSlug: String)
        fun launchPitchDetails(pitchId: Long)
        fun launchCampingDetails(campingId: Long)
        fun launchPartnerDetails(partnerId: Long)

        fun selectNav(tag: String)

        fun unselectNav(tag: String)

        fun viewMyRoutes()

        fun viewAllRoutes()

        fun setNotificationCount(count: Int)

        fun startUserConfirmation()

        fun startUserRegisterConfirmation()

        fun showNotConfirmedSnackBar()

        fun requestLocationPermission()
    }

    interface Presenter : BasePresenter<View>,
                          Authorisation {

        /**
         * Returns 0 before any tab has been selected.
         */
        fun getCurrentNav(): Int

        /**
         * A null or 0 currentNav makes the presenter start on the Articles tab.
         */
        fun onAttach(view: View, currentNav: Int?)

        fun isFirstBoot(): Boolean

        fun loadIntent(intent: Intent)

        fun loadUser(): Job

        fun setupLokalise(activity: BaseActivity)

        /**
         * The result is used directly as the navigation listener's answer: false keeps the tapped
         * item unselected.
         */
        fun switchNav(itemId: Int): Boolean

        fun onPermissionResult(requestCode: Int)

        fun onOnboardingSuccess()

        fun onOnboardingFailure()

        fun onNotificationReceived()

        fun shouldShowInAppReview(): Boolean

        fun setAlreadyRequestedReview()

        fun getAlreadyRequestedReview(): Boolean

        /**
         * Marks a tag's fragment as already present so that switchNav shows it instead of adding
         * it; a null tag is ignored.
         */
        fun addNav(tag: String?)

        fun showPartners(): Boolean
    }
}
