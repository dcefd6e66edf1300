/*
 * Runs a paged partner list with a header row. Loads start as coroutines on the main dispatcher
 * under one shared job; each fetches partners from ApiManager with the chosen category id (0 when
 * none is set), appends them to an in-memory list and notifies the view. Row 0 shows the total
 * record count, and row n shows data[n - 1]. onDetach cancels the shared job, so pending loads
 * stop.
 */
package com.welsalor.freeontour.main.partners

import android.content.Context
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.base.BaseLoadMoreItem
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import com.welsalor.freeontour.network.model.ApiPartners
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PartnersPresenter(
    private val apiManager: ApiManager,
   private val context: Context,
): AbsBaseNetworkPresenter<PartnersMvp.View>(), PartnersMvp.Presenter {
    private var category: ApiPartnerCategory? = null
    /**
     * Parent of every launched load, so one cancel in onDetach reaches them all.
     */
    private val job: CompletableJob = Job()
    private var data: MutableList<ApiPartner> = mutableListOf()
    override fun addCategory(category: ApiPartnerCategory) {
        this.category = category
    }


    override fun onBindLoadMoreItem(presenterView: BaseLoadMoreItem, position: Int) {
        super.onBindLoadMoreItem(presenterView, position)
    }

    override fun updateData() {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData(true)
        }
    }
    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }
    override fun onLoadMore() {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData(false)
        }
    }
    override fun hasMoreToLoad(): Boolean {
        // Also false while a load is running, so load-more does not fire twice.
        return apiManager.hasMoreToLoad(ApiPartners::class.java.simpleName) && !isLoading
    }

    internal suspend fun loadData(forceRefresh: Boolean) {
        showProgress(true)

        // A refresh empties the list and notifies first, so old rows vanish before the network
        // answers; load-more keeps them and appends.
        if (forceRefresh) {
            data = mutableListOf()
            notifyDataSetChanged()
        }

        // This local shadows the field; this.data is the list being grown.
        val data = loadFromNetwork(forceRefresh)
        this.data.addAll(data)

        showProgress(false)

        notifyDataSetChanged()
    }

    private suspend fun loadFromNetwork(forceRefresh: Boolean): List<ApiPartner> {
        // A null response or null partners yields an empty list, so that page adds nothing.
        return apiManager.getPartners(forceRefresh = forceRefresh, category?.id?:0)?.partners  ?: listOf()
    }

    private fun notifyDataSetChanged() {
        // Checks only partners, ignoring the always-present header row.
        if (data.isEmpty()) {
            view?.showEmptyView(true)
        } else {
            view?.showEmptyView(false)
        }

        view?.notifyDataSetChanged()
        view?.stopRefreshing()
    }

    override fun onBindItem(presenterView: PartnersMvp.Item, position: Int) {
        // Position 0 is the header with the total partner count
        if (position == 0) {
            val count = apiManager.getNumberOfRecords(ApiPartners::class.java.simpleName)
            presenterView.setTitleText(context.resources.getQuantityString(R.plurals.partners, count, count))
        } else {
            // With 3 partners, positions 1–3 map to indices 0–2; any later position binds nothing.
            if (data.size > position - 1) {
                val partner = data[position - 1]
                presenterView.setPartnerLogo(partner.logo)
                presenterView.setPartnerDescription(partner.discountDescription)
                // A discount of "10" shows as "10" plus a space and the hint text.
                if (partner.discount.isNotEmpty()) {
                    presenterView.setPartnerDiscount(
                        "${partner.discount} ${context.getString(R.string.hint_discount)}"
                    )
                } else {
                    presenterView.setPartnerDiscount("")
                }
                presenterView.setPartnerName(partner.name)
            }
        }
    }

    override fun onGetItemCount(): Int {
        // The +1 is the header, so an empty list still gives 1 row.
        return data.size + 1
    }

    override fun onItemClick(position: Int, itemType: Int) {
        if (position <= 0) { return }
        // Position data.size is still valid; it maps to the last partner.
        if (position > data.size) { return }
        view?.startPartnerDetails(data[position - 1])
    }

    override fun onGetItemId(position: Int): Long {
        return 0
    }
    override fun onGetItemType(position: Int): Int {
        // Type 0 is the header; every partner row is type 2.
        return if (position == 0) 0 else 2
    }

}
