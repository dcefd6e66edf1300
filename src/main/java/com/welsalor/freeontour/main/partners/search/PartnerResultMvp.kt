/*
 * Defines the contract between the partner search screen, its presenter and each list row. The
 * view renders state, the presenter also serves the adapter and paging, and rows are filled
 * through the Item setters.
 */
package com.welsalor.freeontour.main.partners.search

import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.pagination.Paginate
import com.welsalor.freeontour.utils.Progressable

import kotlinx.coroutines.Job

interface PartnerResultMvp {

    interface View: BaseView, Progressable {

        fun notifyDataSetChanged()

        fun showEmptyView(show: Boolean)

        fun showPartnerDetails(partnerId: Long, partnerOnline: Boolean)

        fun showSnackError(errorMessage: String)
    }

    interface Presenter: BasePresenter<View>, BaseAdapterPresenter<Item>, Paginate.Presenter {

        /**
         * Returns the search's coroutine Job or null, and the fragment ignores the returned value.
         */
        fun searchPartner(query: String?): Job?
    }

    interface Item {

        fun setTitleText(text: String?)

        fun setPartnerName(title: String?)

        fun setPartnerDiscount(discount: String?)

        fun setPartnerDescription(description: String?)

        fun setPartnerLogo(logo: String?)
    }
}
