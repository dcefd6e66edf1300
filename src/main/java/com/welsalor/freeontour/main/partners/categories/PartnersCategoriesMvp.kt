/*
 * Sets out the contract between the partner-categories screen and its presenter. The Presenter
 * also extends SubPresenter, so one object drives both the outer rows (Item) and the nested
 * category rows (SubItem). The View methods are how the presenter shows progress, the empty state,
 * details, the add-card form and search.
 */
package com.welsalor.freeontour.main.partners.categories

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BaseAdapterSubPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface PartnersCategoriesMvp {

	interface View : BaseNetworkView, Progressable {
		fun showEmptyView(show: Boolean)
		fun notifyDataSetChanged()
		fun showDetails(category: ApiPartnerCategory)
		fun showAddCardForm()
		fun performSearch()
	}

	interface Presenter : BaseNetworkPresenter<View>, BaseAdapterPresenter<Item>, SubPresenter, Authorisation {
		fun updateData()
		fun onMembercardChanged(): Job?
		fun onQuerySubmit()
		fun onAddCard()
	}

	interface SubPresenter : BaseAdapterSubPresenter<SubItem>

	interface Item {
		fun setTitle(title: String?)
		/**
		 * Passes the whole category to the row so that its nested list can bind through the
		 * SubPresenter.
		 */
		fun setAdapter(category: ApiPartnerCategory)
	}

	interface SubItem {
		fun setTitle(title: String?)
		fun setImage(url: String?)
	}

}
