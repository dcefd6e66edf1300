/*
 * Contract between PartnerActivity and its presenter: the add methods store launch values before
 * onAttach, and the view methods are the outcomes the presenter can choose, one details overload
 * taking a numeric id and one a slug.
 */
package com.welsalor.freeontour.main.partners.details

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiPartnerCategory

interface PartnerActivityMvp {
    interface View : BaseView {
        fun showPartnerDetails(partnerId: Long, partnerOnline: Boolean)
        fun showPartnerDetails(partnerSlug: String, partnerOnline: Boolean)
        fun showPartners(category: ApiPartnerCategory)
    }

    interface Presenter :
        BasePresenter<View> {
        fun addPartnerId(partnerId: Long)
        fun addCategory(category: ApiPartnerCategory)
        fun addPartnerSlug(partnerSlug: String)
        fun addPartnerOnline(partnerOnline: Boolean)
    }
}
