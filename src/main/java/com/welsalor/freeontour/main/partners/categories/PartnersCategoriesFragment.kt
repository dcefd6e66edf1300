/*
 * Hosts the partner-categories screen: it builds the toolbar, the list and the swipe refresh, then
 * leaves the data and the navigation decisions to an injected presenter, which calls back through
 * the View methods. The presenter must be attached before updateData runs so that its callbacks
 * have a view to reach. A membercard broadcast is only received between onStart and onStop, and
 * each event asks the presenter to react.
 */
package com.welsalor.freeontour.main.partners.categories

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.NavItemInterface
import com.welsalor.freeontour.main.partners.details.PartnerActivity
import com.welsalor.freeontour.main.partners.search.PartnerSearchActivity
import com.welsalor.freeontour.main.profile.card.add.AddCardFragment
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import com.welsalor.freeontour.utils.PaddingDividerItemDecoration
import com.welsalor.freeontour.utils.VerticalSpaceDecor
import kotlinx.android.synthetic.main.fragment_partners_categories.*
import kotlinx.android.synthetic.main.fragment_partners_categories.view.*
import org.koin.android.ext.android.inject

class PartnersCategoriesFragment : BaseNetworkFragment(), PartnersCategoriesMvp.View, NavItemInterface {

	override val presenter by inject<PartnersCategoriesMvp.Presenter>()
	val firebaseLogging by inject<FirebaseLogging>()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_partners_categories, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		toolbar.setTitle(R.string.nav_partners)
		toolbar.inflateMenu(R.menu.menu_search_icon)
		// Every menu item routes to onQuerySubmit, and returning true marks the click as consumed.
		toolbar.setOnMenuItemClickListener {
			presenter.onQuerySubmit()
			true
		}

		enableSwipeRefresh()

		with(view.recycler_partners_categories) {
			layoutManager = LinearLayoutManager(this@PartnersCategoriesFragment.context)
			// The outer list gets the presenter itself, which also serves as the SubPresenter for
			// the category rows.
			adapter = PartnersMainCategoriesAdapter(presenter)
		}

		with(view.recycler_partners_categories) {
			// Both decorations use the same small spacing, so the divider inset and the vertical
			// gap stay aligned.
			addItemDecoration(PaddingDividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL, this@PartnersCategoriesFragment.resources.getDimensionPixelSize(R.dimen.space_small)))
			addItemDecoration(VerticalSpaceDecor(this@PartnersCategoriesFragment.resources.getDimensionPixelSize(R.dimen.space_small)))
		}

		// onAttach comes first so that updateData can already call showProgress,
		// notifyDataSetChanged and the other View methods.
		presenter.onAttach(this)
		presenter.updateData()
	}

	override fun onSelect() {
		firebaseLogging.logEvent("partners", "view_index", Bundle())
	}

	/**
	 * The receiver is created once with the fragment and is reused across every start/stop cycle.
	 */
	private val membercardReceiver = broadcastReceiver { _, _ -> presenter.onMembercardChanged() }

	override fun onStart() {
		super.onStart()
		// Registering in onStart and unregistering in onStop means membercard changes are only
		// handled while the fragment is started.
		context?.register(membercardReceiver, "action_membercard_changed")
	}

	override fun onStop() {
		super.onStop()
		context?.unregister(membercardReceiver)
	}

	override fun showEmptyView(show: Boolean) {
		// The safe calls allow these callbacks to arrive after the view has been destroyed without
		// failing.
		empty_partners?.apply { show(show) }
	}

	override fun onSwipeRefresh() {
		presenter.updateData()
	}

	override fun notifyDataSetChanged() {
		recycler_partners_categories?.adapter?.notifyDataSetChanged()
	}

	override fun showDetails(category: ApiPartnerCategory) {
        Intent(activity, PartnerActivity::class.java).apply {
            putExtra("bundle_category", category)
        }.also {
            // A negative request code means the started activity never delivers a result to
            // onActivityResult.
            startActivityForResult(it, -1)
        }
	}

	override fun showProgress(show: Boolean) {
		progress?.apply { show(show) }
	}

	override fun showAddCardForm() {
		// The !! throws if the fragment has no fragmentManager, for example when it is not
		// attached.
		AddCardFragment().show(fragmentManager!!, null)
	}

	override fun performSearch() {
        Intent(activity, PartnerSearchActivity::class.java).also {
            startActivityForResult(it, -1)
        }
	}

}
