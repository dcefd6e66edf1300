/*
 * Defines the contract for the bonus tab. The presenter fills in season discount titles, amounts,
 * labels and info, and chooses which add-card prompt is visible. The view reports add-card taps
 * and membership changes.
 */
package com.welsalor.freeontour.main.places.details.bonus

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface CampingBonusMvp {
    interface View : BaseView {
        fun setTitle(titleText: String)

        fun setTitleLowSeasonVisible()
        fun setTitleHighSeasonVisible()

        fun setDiscountLowSeason(text: String)
        fun setDiscountLabelLowSeason(label: String)
        fun setDiscountInfoLowSeason(info: String)

        fun setDiscountHighSeason(text: String)
        fun setDiscountLabelHighSeason(label: String)
        fun setDiscountInfoHighSeason(info: String)

        fun showAddCardButton()
        fun showAddCard()
        fun hideAddCard()

        fun showAddCardForm()
        fun hideDivider()
    }

    /**
     * setCampingId is called only after onAttach, so the presenter can update the view straight
     * away.
     */
    interface Presenter : BasePresenter<View> {
        fun setCampingId(campingId: Long)

        /**
         * Called when the membercard-changed broadcast arrives while the tab is started.
         */
        fun onMembercardChanged()

        fun onAddCard()
    }
}
