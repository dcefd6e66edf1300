/*
 * Turns a flat list of partner categories into a two-level list: top-level categories (null
 * parentId) become rows, and their direct children become sub-items. It then answers the adapter's
 * row and sub-item callbacks from that grouping. Loads and membercard refreshes run as coroutines
 * on the main dispatcher under one shared Job, which onDetach cancels. Being authorised means a
 * stored access-token key exists; an authorised user with no membercard gets one extra row of type
 * 1 after the categories. Every load or refresh ends in notifyDataSetChanged, which sets the empty
 * view and stops the refresh indicator.
 */
package com.welsalor.freeontour.main.partners.categories

import android.os.Bundle
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiMembercard
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import com.welsalor.freeontour.system.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class PartnersCategoriesPresenter(
        private val preferences: Preferences,
        private val api: ApiManager,
        private val apiProfile: ApiProfileManager,
        private val firebaseLogging: FirebaseLogging
) : AbsBaseNetworkPresenter<PartnersCategoriesMvp.View>(), PartnersCategoriesMvp.Presenter {

    /**
     * Parent of each launched coroutine, so cancelling it in onDetach stops pending loads from
     * touching the view.
     */
    private val job = Job()
    /**
     * Keys are top-level categories in response order; values are their direct children. A row
     * position indexes the keys, and a sub-item position indexes the child list, so insertion
     * order keeps positions stable.
     */
    private val categories = LinkedHashMap<ApiPartnerCategory, List<ApiPartnerCategory>>()
    /**
     * Stays null when not authorised or when none is returned; it drives the item count and item
     * type.
     */
    private var membercard: ApiMembercard? = null

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    //region === UPDATE DATA ===================================================================================================
    override fun updateData() {
        GlobalScope.launch(Dispatchers.Main + job) { loadData() }
    }

    override fun onAddCard() {
        view?.showAddCardForm()
    }

    /**
     * Refetches only when authorised, otherwise keeps the previous value, then refreshes the view.
     */
    override fun onMembercardChanged() = GlobalScope.launch(Dispatchers.Main + job) {
        if (isAuthorised()) {
            membercard = apiProfile.getMembercard()
        }
        notifyDataSetChanged()
    }

    //endregion

    //region === BIND VIEW =====================================================================================================
    override fun onBindItem(presenterView: PartnersCategoriesMvp.Item, position: Int) {
        // Positions past the keys belong to the extra add-card row, which has no category to bind.
        if (position >= categories.keys.size) return

        // Maps position to key by insertion order, so with keys [A, B] position 1 binds B.
        val category = categories.keys.toTypedArray()[position]
        presenterView.setAdapter(category)
        presenterView.setTitle(category.name)
    }

    // One extra item for the "add card" row when the user is logged in but has no membercard
    override fun onGetItemCount(): Int = categories.keys.size + if (isAuthorised() && membercard == null) 1 else 0

    /**
     * Type 1 only for a position past the categories while no membercard exists; with two
     * categories and no card, position 2 gives 1.
     */
    override fun onGetItemType(position: Int): Int = when {
        membercard != null -> 0
        position < categories.keys.size -> 0
        else -> 1
    }

    override fun onGetItemId(position: Int) = 0L

    override fun onBindSubItem(item: Any?, presenterView: PartnersCategoriesMvp.SubItem, position: Int) {
        // item is the parent category key given to the row through setAdapter.
        val list = categories[item] ?: emptyList()
        presenterView.setImage(list[position].photo?.urls?.medium)
        presenterView.setTitle(list[position].name)
    }

    override fun onGetSubItemType(item: Any?, position: Int) = 0

    override fun onGetItemSubCount(item: Any?): Int {
        val list = categories[item]
        return list?.size ?: 0
    }

    override fun onGetSubItemId(item: Any?, position: Int) = 0L

    override fun onItemClick(position: Int, itemType: Int) {}

    /**
     * IllegalStateException is logged instead of propagated.
     */
    override fun onSubItemClick(item: Any?, position: Int, itemType: Int) {
        try {
            val category = categories[item]?.get(position)

            if (category != null) {
                val bundle = Bundle().apply {
                    // The event carries the child category id as a string.
                    putString("object_id", category.id.toString())
                }
                firebaseLogging.logEvent("partners", "view_category", bundle)
                view?.showDetails(category)
            }
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    //endregion

    //region === DATA ==========================================================================================================
    override fun onQuerySubmit() {
        view?.performSearch()
    }

    /**
     * Empty results leave the previously loaded categories in place, so an empty or null response
     * keeps the old rows.
     */
    suspend fun loadData() {
        if (isAuthorised()) {
            membercard = apiProfile.getMembercard()
        }

        showProgress(true)

        val list = loadFromNetwork()

        if (list.isNotEmpty()) {
            categories.clear()
            val categoriesList = mutableListOf<ApiPartnerCategory>()

            for (category in list) {
                // First pass keeps only top-level categories.
                if (category.parentId != null) continue

                // Top-level categories have no parent
                categoriesList.add(category)
            }

            // Each parent scans the whole list, so children keep response order. A category whose
            // parent is itself a child is never shown.
            for (parentCategory in categoriesList) {
                val children = mutableListOf<ApiPartnerCategory>()

                for (childCategory in list) {
                    if (childCategory.parentId != null && childCategory.parentId == parentCategory.id) {
                        children.add(childCategory)
                    }
                }

                categories[parentCategory] = children
                // Logs the running number of parents loaded so far, not the child count.
                log("${parentCategory.name} - ${categories.size} categories loaded")
            }
        }
        showProgress(false)
        notifyDataSetChanged()
    }

    suspend fun loadFromNetwork(): List<ApiPartnerCategory> {
        // A null response becomes an empty list, which loadData treats as nothing new.
        return api.getPartnersCategories()?.categories ?: emptyList()
    }

    //endregion

    private fun notifyDataSetChanged() {
        if (categories.isEmpty()) {
            view?.showEmptyView(true)
        } else {
            view?.showEmptyView(false)
        }

        view?.notifyDataSetChanged()
        view?.stopRefreshing()
    }

    //region === SHARED ========================================================================================================
    override fun isAuthorised() = preferences.has("keyAccessToken")

    //endregion
}
