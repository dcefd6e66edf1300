/*
 * Keeps the partner search results and maps them onto list rows. searchPartner loads the first
 * page for a query, and loadNextPage adds further pages while isLoading marks a fetch in progress.
 * Row 0 is a results title, the partners follow shifted down by one, and a loading row is added at
 * the end during a fetch. Both loaders run on the main dispatcher under one shared job, which
 * onDetach cancels.
 */
package com.welsalor.freeontour.main.partners.search

import android.content.Context
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiSearchPartner
import com.welsalor.freeontour.system.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PartnerResultPresenter(private val search: SearchManager,
                             private val preferences: Preferences,
                             private val context: Context):
        AbsBasePresenter<PartnerResultMvp.View>(),
        PartnerResultMvp.Presenter {

    private var isLoading = false
    private val job = Job()

    private var data: MutableList<ApiSearchPartner> = arrayListOf()
    private var queryString: String = ""

    private var filter: List<String> = mutableListOf()

    private var language: String = "en"

    override fun onDetach() {
        super.onDetach()

        job.cancel()
    }

    override fun searchPartner(query: String?): Job = GlobalScope.launch(Dispatchers.Main + job) {
        // A null query leaves the previous results and filter untouched.
        if (query == null) return@launch

        queryString = query

        showProgress(true)

        language = preferences.getLanguage()
        filter = listOf("available_translations:$language")

        // A fresh list replaces the earlier results, so rows from a previous query never mix with
        // the new ones.
        data = arrayListOf()
        data.addAll(search.searchPartners(queryString, filter, true))
        showProgress(false)

        view?.showEmptyView(data.isEmpty())
        view?.notifyDataSetChanged()
    }

    /**
     * Paging is refused while a fetch runs, so scrolling can't start page loads that overlap.
     */
    override fun shouldLoadNextPage(): Boolean = search.hasMoreToSearch("partners", filter) && !isLoading

    override fun loadNextPage() {
        GlobalScope.launch(Dispatchers.Main + job) {
            isLoading = true

            view?.notifyDataSetChanged()

            val nextItems = search.searchPartners(queryString, filter, false)
            if (nextItems.isNotEmpty()) {
                data.addAll(nextItems)
            }

            isLoading = false

            view?.notifyDataSetChanged()
        }
    }

    override fun onBindItem(presenterView: PartnerResultMvp.Item, position: Int) {
        if (position == 0) {
            // The count key is "partners" followed by the filter list's string form, for example
            // partners[available_translations:en].
            val total = search.getNumberOfSearchRecords("partners$filter").toString()
            presenterView.setTitleText(context.getString(R.string.format_results, total))
        } else if (data.size > (position - 1)) {
            val partner = data[position - 1]
            var discount = partner.discount.toString()
            discount = "$discount ${context.getString(R.string.hint_discount)}"
            presenterView.setPartnerLogo(partner.logo)
            presenterView.setPartnerDescription(partner.getCurrentTranslation(language)?.description)
            presenterView.setPartnerDiscount(discount)
            presenterView.setPartnerName(partner.getCurrentTranslation(language)?.name)
        }
    }

    /**
     * Title row plus partners plus an optional loading row, so 3 partners while loading gives 5
     * rows, the last at index 4.
     */
    override fun onGetItemCount(): Int = data.size + 1 + if (isLoading) 1 else 0

    // 0: results title, 1: loading row at the end, 2: partner item
    override fun onGetItemType(position: Int): Int = when  {
        position == 0 -> 0
        (isLoading && position != 0 && position == onGetItemCount() - 1) -> 1
        else -> 2
    }

    override fun onGetItemId(position: Int): Long = 0L

    override fun onItemClick(position: Int, itemType: Int) {
        if (position <= 0) {
            return
        }

        // Positions past the data, such as the loading row, are ignored.
        if (position > data.size) {
            return
        }

        view?.showPartnerDetails(data[position - 1].id, data[position - 1].online)
    }
}
