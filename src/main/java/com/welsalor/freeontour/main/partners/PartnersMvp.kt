/*
 * Contracts for the partners list. The view shows progress and an empty state, refreshes the list
 * and opens partner details. The presenter loads data for a category and drives the infinite
 * adapter with Item rows and load-more items.
 */
package com.welsalor.freeontour.main.partners

import com.welsalor.freeontour.base.BaseInfiniteAdapterPresenter
import com.welsalor.freeontour.base.BaseLoadMoreItem
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import com.welsalor.freeontour.utils.Progressable

interface PartnersMvp {

    interface View : BaseNetworkView, Progressable {

        fun startPartnerDetails(partner: ApiPartner)

        fun showEmptyView(show: Boolean)

        fun notifyDataSetChanged()

    }

    interface Presenter : BaseNetworkPresenter<PartnersMvp.View>, BaseInfiniteAdapterPresenter<PartnersMvp.Item, BaseLoadMoreItem> {

        fun updateData()

        fun addCategory(category: ApiPartnerCategory)

    }

    /**
     * All setters take nullable strings; the adapter's ViewHolder implements them for both the
     * title and the partner rows.
     */
    interface Item {

        fun setTitleText(text: String?)

        fun setPartnerName(title: String?)

        fun setPartnerDiscount(discount: String?)

        fun setPartnerDescription(description: String?)

        fun setPartnerLogo(logo: String?)
    }

}
