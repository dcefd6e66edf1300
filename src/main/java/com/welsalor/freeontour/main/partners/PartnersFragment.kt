/*
 * Shows the partners of one category in an infinite-loading list with swipe refresh. onViewCreated
 * builds the list with a PartnersAdapter sharing the injected presenter, gives the presenter the
 * category from the arguments, attaches this view, titles the toolbar and starts the first load.
 * The presenter then reports back through notifyDataSetChanged, showEmptyView, showProgress and
 * startPartnerDetails. The category is added before attach and updateData so the first load is for
 * it.
 */
package com.welsalor.freeontour.main.partners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.setupInfiniteLoading
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.main.partners.details.PartnerActivity
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import com.welsalor.freeontour.views.TextViewCompat
import org.koin.android.ext.android.inject

class PartnersFragment : BaseNetworkFragment(), PartnersMvp.View {

    override val presenter: PartnersMvp.Presenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_partners, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler_partners).setupInfiniteLoading(LinearLayoutManager(context), PartnersAdapter(presenter), presenter)
        requireView().findViewById<RecyclerView>(R.id.recycler_partners).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        enableSwipeRefresh()
        enableOnSwipeListener()

        // The "bundle_category" argument must be present and an ApiPartnerCategory; with a
        // non-null cast, null or another type throws.
        presenter.addCategory(arguments?.get("bundle_category") as ApiPartnerCategory)

        presenter.onAttach(this)
        // A category with no name leaves the toolbar title empty.
        activity?.setupToolbar(R.id.toolbar, (arguments?.get("bundle_category") as ApiPartnerCategory).name ?: "", true)
        presenter.updateData()
    }

    override fun notifyDataSetChanged() {
        // view?. lets presenter callbacks arriving after the view is destroyed do nothing.
        view?.findViewById<RecyclerView>(R.id.recycler_partners)?.adapter?.notifyDataSetChanged()
    }

    override fun onSwipeRefresh() {
        presenter.updateData()
    }

    override fun showEmptyView(show: Boolean) {
        view?.findViewById<TextViewCompat>(R.id.empty_partners)?.show(show)
    }

    override fun showProgress(show: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progress)?.show(show)
    }

    /**
     * The host activity must be a PartnerActivity or the cast throws; the details get the
     * partner's id and online flag.
     */
    override fun startPartnerDetails(partner: ApiPartner) {
        (activity as PartnerActivity).showPartnerDetails(partner.id, partner.online)
    }

}
