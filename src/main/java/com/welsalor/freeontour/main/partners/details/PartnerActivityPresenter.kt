/*
 * Stores the launch values and, on attach, shows the category's partner list if a category is set.
 * Otherwise it shows details by id if the id is non-zero, or else by slug if the slug is
 * non-empty. With none of these set, nothing is shown.
 */
package com.welsalor.freeontour.main.partners.details

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.model.ApiPartnerCategory

class PartnerActivityPresenter :
    AbsBasePresenter<PartnerActivityMvp.View>(),
    PartnerActivityMvp.Presenter {

    var category: ApiPartnerCategory? = null
    /**
     * 0L and the empty string mean unset, since onAttach tests for them.
     */
    var partnerId = 0L
    var partnerOnline = false
    var partnerSlug = ""

    override fun onAttach(view: PartnerActivityMvp.View) {
        super.onAttach(view)
        // For example, a null category, id 0 and slug "abc" skip the first two branches and show
        // details for "abc".
        category?.let { view.showPartners(it) }?: run {
            when {
                partnerId != 0L -> {
                    view.showPartnerDetails(partnerId, partnerOnline)
                }
                partnerSlug.isNotEmpty() -> {
                    view.showPartnerDetails(partnerSlug, partnerOnline)
                }
            }
        }
    }

    override fun addPartnerId(partnerId: Long) {
        this.partnerId = partnerId
    }

    override fun addCategory(category: ApiPartnerCategory) {
        this.category = category
    }

    override fun addPartnerSlug(partnerSlug: String) {
        this.partnerSlug = partnerSlug
    }

    override fun addPartnerOnline(partnerOnline: Boolean) {
        this.partnerOnline = partnerOnline
    }
}
