/*
 * Drives a camping's bonus screen: it fetches the camping by id, fills the view with per-season
 * partner discounts, then picks which add-card control to show depending on whether the profile
 * already has a member card. Network steps run as coroutines on the main dispatcher under one Job,
 * which onDetach cancels so no view calls follow detaching. setDiscount reads the camping stored
 * by loadCamping, and its result tells setCard whether any season discount was shown.
 */
package com.welsalor.freeontour.main.places.details.bonus

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiPartnerInformation
import com.welsalor.freeontour.system.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val HIGH_SEASON = "high"
private const val LOW_SEASON = "low"

class CampingBonusPresenter(
        private val apiPlaces: ApiPlacesManager,
        private val apiProfile: ApiProfileManager,
        private val preferences: Preferences
) : AbsBasePresenter<CampingBonusMvp.View>(),
        CampingBonusMvp.Presenter {

    /**
     * Parent of every coroutine launched here, so cancelling it in onDetach stops pending loads.
     */
    private val job = Job()
    /**
     * Set by loadCamping and read by setDiscount; while it is null no title or season is shown and
     * the divider is hidden.
     */
    var camping: ApiCamping? = null

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun setCampingId(campingId: Long) {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadCamping(campingId)
        }
    }


    override fun onAddCard() {
        view?.showAddCardForm()
    }

    override fun onMembercardChanged() {
        val discountShown = setDiscount()
        GlobalScope.launch(Dispatchers.Main + job) {
            setCard(discountShown)
        }
    }

    private suspend fun loadCamping(campingId: Long) {
        camping = apiPlaces.getCamping(campingId)

        // A null camping closes the screen, and no membercard request is made.
        if (camping == null) {
            view?.exit()
        } else {
            val discountShown = setDiscount()
            setCard(discountShown)
        }
    }

    private fun setDiscount(): Boolean {
        camping?.getCurrentTranslation(preferences.getLanguage())?.discountInfo?.let {
            if (it.isNotEmpty()) {
                view?.setTitle(it)
            }
        }

        var low: ApiPartnerInformation? = null
        var high: ApiPartnerInformation? = null
        // Entries are scanned in order, so if several share a season the last one wins.
        camping?.partnerInformation?.forEach {
            if (it.season == LOW_SEASON) {
                low = it
            }
            if (it.season == HIGH_SEASON) {
                high = it
            }
        }

        val lowSeasonShown = setSeason(low, true)
        val highSeasonShown = setSeason(high, false)

        // The divider stays only when at least one season showed a percentage or info text.
        return if (lowSeasonShown || highSeasonShown) {
            true
        } else {
            view?.hideDivider()
            false
        }
    }

    private suspend fun setCard(discountShown: Boolean) {
        val membercard = apiProfile.getMembercard()
        // An existing card hides all add-card controls; otherwise a shown discount gets only the
        // button, and no discount gets showAddCard instead.
        if (membercard != null) {
            view?.hideAddCard()
        } else if (discountShown) {
            view?.showAddCardButton()
        } else {
            view?.showAddCard()
        }
    }

    /**
     * The low flag routes every value to either the low-season or high-season view slots, and each
     * value shown also makes that season's title visible.
     */
    private fun setSeason(apiPartnerInformation: ApiPartnerInformation?, low: Boolean): Boolean {
        val label = apiPartnerInformation?.getCurrentTranslation(preferences.getLanguage())?.discountLabel
        val info = apiPartnerInformation?.getCurrentTranslation(preferences.getLanguage())?.discountInfo

        val percentage = apiPartnerInformation?.percentage
        // A percentage of 15 is shown as "15%"; null and 0 both count as no discount.
        if (low && percentage != null && percentage != 0) {
            view?.setDiscountLowSeason("$percentage%")
            view?.setTitleLowSeasonVisible()
        } else if (percentage != null && percentage != 0) {
            view?.setDiscountHighSeason("$percentage%")
            view?.setTitleHighSeasonVisible()
        }


        if (low && !label.isNullOrEmpty()) {
            view?.setDiscountLabelLowSeason(label)
            view?.setTitleLowSeasonVisible()
        } else if (!label.isNullOrEmpty()) {
            view?.setDiscountLabelHighSeason(label)
            view?.setTitleHighSeasonVisible()
        }

        if (low && !info.isNullOrEmpty()) {
            view?.setDiscountInfoLowSeason(info)
            view?.setTitleLowSeasonVisible()
        } else if (!info.isNullOrEmpty()) {
            view?.setDiscountInfoHighSeason(info)
            view?.setTitleHighSeasonVisible()
        }

        // A label alone does not count as a shown season, so label-only data still lets the
        // divider be hidden.
        return if (percentage != null && percentage != 0) {
            true
        } else {
            !info.isNullOrEmpty()
        }
    }
}
