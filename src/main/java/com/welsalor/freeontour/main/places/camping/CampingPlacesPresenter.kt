/*
 * Drives a camping list screen: attaching triggers a forced load, and onLoadMore adds fresh search
 * results after the existing ones. Both go through one mutex, so loads run one at a time on the
 * shared data list. A forced load refetches favorite and like ids, clears the working list, and
 * marks matching results as favorited or liked before replacing data and notifying the view.
 * Adapter callbacks treat position 0 as a header showing the record count, so row i maps to data[i
 * - 1]. Like, favorite and refresh actions launch on the main dispatcher under the current job,
 * which onDetach cancels.
 */
package com.welsalor.freeontour.main.places.camping

import android.content.Context
import android.os.Bundle

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.system.Preferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CampingPlacesPresenter(
    private val api: ApiManager,
    private val apiPlaces: ApiPlacesManager,
    private val preferences: Preferences,
    private val context: Context,
    private val search: SearchManager,
    private val filter: PlacesFilters,
    private val firebaseLogging: FirebaseLogging
) : AbsBaseNetworkPresenter<CampingPlacesMvp.View>(), CampingPlacesMvp.Presenter {

    /**
     * Parent of every launched coroutine; updateData swaps in a new one, and onDetach cancels
     * whichever is current at that moment.
     */
    private var job = Job()
    private var data = mutableListOf<ApiSearchCamping>()
    /**
     * Ids of favorited campings, rebuilt only on forced loads; it also feeds the filter string, so
     * it changes both the search and getAlgoliaIdentifier.
     */
    private var favorites = mutableListOf<Long>()
    private var likes = mutableListOf<Long>()
    private val loadMutex = Mutex()

    override fun onAttach(view: CampingPlacesMvp.View) {
        super.onAttach(view)
        updateData()
        firebaseLogging.logEvent("campings", "view_index", Bundle())
    }

    override fun updateData() {
        // A cancelled Job cannot start children, so a fresh one lets loading work again after
        // onDetach cancelled the previous one.
        job = Job()
        GlobalScope.launch(Dispatchers.Main + job) {
            // The mutex keeps a refresh and a load-more from both copying and rewriting data at
            // the same time.
            loadMutex.withLock { loadData(true) }
        }
    }

    override fun onLoadMore() {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadMutex.withLock { loadData(false) }
        }
    }

    suspend fun loadData(forced: Boolean) {
        // Works on a copy, so data stays intact for bind calls while the suspend calls below run;
        // data is only swapped at the end.
        var temp = arrayListOf<ApiSearchCamping>()
        temp.addAll(data)
        showProgress(true)

        if (forced) {
            favorites = arrayListOf()
            apiPlaces.getCampingFavorites()?.favorites?.forEach { api ->
                api.relatedObject?.let {
                    favorites.add(it.id)
                }
            }
            likes = arrayListOf()
            api.getCampingLikes()?.likes?.forEach { api ->
                api.relatedObject?.let {
                    likes.add(it.id)
                }
            }
            // A forced load drops the old items, so the results replace the list instead of being
            // appended to it.
            temp = arrayListOf()
        }

        // Built after favorites is refreshed, so on a forced load the filter uses the new favorite
        // ids.
        val filters = filter.getAlgoliaFilterString(true, favorites)
        val index = filter.getAlgoliaFilterIndex(true)
        val bundle = Bundle()
        bundle.putString("filter_value", "$index: $filters")
        firebaseLogging.logEvent("campings", "filter", bundle)
        temp.addAll(
            search.searchCampings(
                filter = filters,
                forceRefresh = forced,
                index = index
            )
        )

        temp.forEach { search ->
            if (favorites.indexOf(search.id) > -1 && !search.favorited) {
                search.favorited = true
                search.favoriteCount += 1
            }
            // Liked is only set here, never cleared, and likeCount is left unchanged.
            if (likes.indexOf(search.id) > -1) {
                search.liked = true
            }
        }

        showProgress(false)
        // Updated in place, so any holder of the list sees the new contents.
        data.clear()
        data.addAll(temp)
        notifyDataSetChanged()
    }

    override fun hasMoreToLoad(): Boolean {
        return search.hasMoreToSearch(
            getAlgoliaIdentifier()
        )
    }

    private fun notifyDataSetChanged() {
        // Based only on data, so the empty view shows even though the header row is still counted.
        view?.showEmptyView(data.isEmpty())
        view?.notifyDataSetChanged()
        view?.stopRefreshing()
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onBindItem(presenterView: CampingPlacesMvp.Item, position: Int) {
        // Row 0 is the header with the record count for the current filter and index.
        if (position == 0) {
            presenterView.setHeaderText(
                search.getNumberOfSearchRecords(getAlgoliaIdentifier())
            )
        } else {
            val camping = data[position - 1]

            presenterView.setTitle(
                camping.name
            )

            presenterView.setIsPartner(
                camping.partner
            )

            presenterView.setDescription(
                data[position - 1].getCurrentTranslation(preferences.getLanguage())?.description ?: ""
            )

            // The badge is set only when the partners feature is enabled in the view's
            // configuration for the current language.
            if (view?.getLanguageConfiguration()?.getCurrentTranslation(preferences.getLanguage())?.features?.partners == true) {
                presenterView.setBadgeText(
                    camping.partner
                )
            }

            presenterView.setLocation(
                camping.getCurrentTranslation(preferences.getLanguage())?.address
            )

            // Uses the first photo, or the placeholder when photos is null or empty.
            camping.photos?.firstOrNull()?.let {
                presenterView.setPhoto(
                    it
                )
            } ?: run {
                presenterView.setPhoto(
                    R.drawable.ic_logo_placeholder
                )
            }

            presenterView.setLiked(
                likeCount = camping.likeCount.toString(),
                likedRes = if (camping.liked) R.drawable.ic_heart_red else R.drawable.ic_heart_outline_white
            )

            presenterView.setFavorited(
                favoritedRes = if (camping.favorited) R.drawable.ic_star_yellow else R.drawable.ic_star_outline_white
            )

            presenterView.setStars(
                rating = camping.ratingAvgOverall
            )

        }
    }

    override fun onGetItemCount(): Int {
        // One extra row for the header; 10 campings give 11 rows.
        return data.size + 1
    }

    override fun onGetItemId(position: Int): Long {
        return 0
    }

    override fun onItemClick(position: Int, itemType: Int) {
        // Ignores the header and any position past the last camping.
        if (position <= 0) {
            return
        }

        if (position > data.size) {
            return
        }

        view?.openCampingDetails(
            data[position - 1]
        )
    }

    override fun onLikeToggle(position: Int, unfavorited: Boolean): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            // Expects position >= 1; position 1 maps to data[0].
            data[position - 1].toggleLike(api)
            view?.notifyItemChanged(position)
        }
    }

    override fun onFavoriteToggle(position: Int): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            data[position - 1].toggleFavorite(api)
            view?.notifyItemChanged(position)
        }
    }

    /**
     * A null id or a failed fetch does nothing; a matching item at index k is redrawn at row k +
     * 1.
     */
    override fun updateCamping(id: Long?): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            id?.let {
                val updated = apiPlaces.getCamping(it)
                updated?.let { camping ->
                    data.forEachIndexed { index, search ->
                        if (search.id == id) {
                            search.favoriteCount = camping.favoriteCount
                            search.favorited = camping.favorited

                            search.likeCount = camping.likeCount
                            search.liked = camping.liked
                            view?.notifyItemChanged(index + 1)
                        }
                    }
                }
            }
        }
    }

    private fun getAlgoliaIdentifier(): String {

        // Built from the same index and filter inputs as loadData, so it changes whenever
        // favorites is rebuilt.
        return filter.getAlgoliaFilterIndex(true) + filter.getAlgoliaFilterString(true, favorites)
    }

    override fun onGetItemType(position: Int): Int {
        // View type 0 is the header; every other row uses type 2.
        if (position == 0) {
            return 0
        } else {
            return 2
        }
    }

}
