/*
 * Presents a list of pitches with a header row at position 0, built from search results that are
 * marked with the user's favorites and likes. On attach, updateData does a full refresh that
 * fetches favorite and like ids, then replaces the list with the first search results. onLoadMore
 * appends further results to the list. Loads are serialized through a mutex. All coroutines
 * launched here share the current job, and onDetach cancels that job. Toggle and update calls
 * change single rows in place and tell the view which position changed.
 */
package com.welsalor.freeontour.main.places.pitches

import android.content.Context
import android.os.Bundle

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.base.BaseLoadMoreItem
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.network.model.Likeable
import com.welsalor.freeontour.system.Preferences

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PitchesPresenter(
    private val api: ApiManager,
    private val apiPlaces: ApiPlacesManager,
    private val context: Context,
    private val search: SearchManager,
    private val filter: PlacesFilters,
    private val preferences: Preferences,
    private val firebaseLogging: FirebaseLogging
) : AbsBaseNetworkPresenter<PitchesMvp.View>(), PitchesMvp.Presenter {
    override fun onBindLoadMoreItem(presenterView: BaseLoadMoreItem, position: Int) {
        super.onBindLoadMoreItem(presenterView, position)
    }

    /**
     * Rebuilt only on a forced refresh. It is used both to mark rows and as input to the filter
     * string.
     */
    private var pitchFavorites: MutableList<Long> = arrayListOf()
    private var pitchLikes: MutableList<Long> = arrayListOf()
    private var data: MutableList<ApiSearchPitch> = arrayListOf()
    /**
     * Replaced by each updateData. Loads and toggles launch as children of whichever job is
     * current, so onDetach cancels all of them together.
     */
    private var job: CompletableJob = Job()
    /**
     * Serializes loads, so a load-more cannot run between a refresh's copy of data and its final
     * replacement of data.
     */
    private val loadMutex = Mutex()

    override fun onAttach(view: PitchesMvp.View) {
        super.onAttach(view)
        updateData()
    }

    override fun updateData() {
        // A fresh job is needed because one cancelled by onDetach would cancel its children at
        // once, so nothing would load after a re-attach.
        job = Job()
        GlobalScope.launch(Dispatchers.Main + job) { loadMutex.withLock { loadData(true) } }
    }

    override fun onLoadMore() {
        GlobalScope.launch(Dispatchers.Main + job) { loadMutex.withLock { loadData() } }
    }

    private suspend fun loadData(
        forceRefresh: Boolean = false
    ) {
        showProgress(true)

        // Builds the new list on a copy so the list bound to the view stays unchanged while the
        // network calls suspend.
        val newData: MutableList<ApiSearchPitch> = data.toMutableList()

        // A null response leaves the id list empty. Clearing the copy makes the results replace
        // the list rather than append to it.
        if (forceRefresh) {
            pitchFavorites = arrayListOf()
            pitchFavorites.apply {
                val response = apiPlaces.getPitchFavorites()

                response?.favorites?.forEach {
                    it.relatedObject?.let { add(it.id) }
                }
            }

            pitchLikes = arrayListOf()
            pitchLikes.apply {
                val response = api.getPitchLikes()

                response?.likes?.forEach {
                    it.relatedObject?.let { add(it.id) }
                }
            }

            newData.clear()
        }

        // Computed after the refresh so the filter sees the newly fetched favorites.
        val filterString = filter.getAlgoliaFilterString(false, pitchFavorites)
        val filterIndex = filter.getAlgoliaFilterIndex(false)

        val firebaseBundle = Bundle().apply {
            putString("filter_value", "$filterIndex: $filterString")
        }
        firebaseLogging.logEvent("pitches", "filter", firebaseBundle)

        // Without forceRefresh, the copy still holds the earlier rows, so this appends the next
        // results after them.
        newData.addAll(
            search.searchPitches(filter = filterString, forceRefresh = forceRefresh, index = filterIndex)
        )

        newData.forEach { pitch ->
            pitch.apply {
                // The favorited guard stops a second increment when an earlier load already marked
                // the row. For example, an unmarked pitch with count 4 that is in pitchFavorites
                // becomes favorited with count 5, and stays at 5 on later load-more passes. Likes
                // only set the flag and leave likeCount untouched.
                if (pitchFavorites.indexOf(id) > -1 && !favorited) {
                    favorited = true
                    favoriteCount += 1
                }

                if (pitchLikes.indexOf(id) > -1) {
                    liked = true
                }
            }
        }

        showProgress(false)

        // Refills the same list instance instead of assigning a new one.
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Uses the same index-plus-filter key that onBindItem passes for the header count.
     */
    override fun hasMoreToLoad() = search.hasMoreToSearch(algoliaIdentifier)

    private fun notifyDataSetChanged() {
        view?.showEmptyView(data.isEmpty())
        view?.notifyDataSetChanged()
        view?.stopRefreshing()
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    /**
     * Rows are offset by the header, so position 3 binds data[2].
     */
    override fun onBindItem(presenterView: PitchesMvp.Item, position: Int) {
        if (position == 0) {
            presenterView.setHeaderText(search.getNumberOfSearchRecords(algoliaIdentifier))
        } else {
            data[position - 1].apply {
                presenterView.setTitle(name)
                presenterView.setDescription(getCurrentTranslation(preferences.getLanguage())?.description ?: "")
                presenterView.setLocation(getCurrentTranslation(preferences.getLanguage())?.address ?: "")
                // Uses photo first, then the medium URL of the first gallery photo, then a
                // placeholder drawable.
                val photoUrl = photo ?: photos?.firstOrNull()?.urls?.medium
                if (photoUrl == null) {
                    presenterView.setPhoto(R.drawable.ic_logo_placeholder)
                } else {
                    presenterView.setPhoto(photoUrl)
                }
                presenterView.setLiked(
                    likeCount.toString(),
                    if (liked) R.drawable.ic_heart_red else R.drawable.ic_heart_outline_white
                )
                presenterView.setFavorited(
                    if (favorited) R.drawable.ic_star_yellow else R.drawable.ic_star_outline_white
                )
                presenterView.setStars(ratingGeneral)
            }
        }
    }

    override fun onGetItemId(position: Int) = 0L
    // 0 is the header row, 2 a pitch row
    override fun onGetItemType(position: Int) = if (position == 0) 0 else 2
    /**
     * One extra slot for the header row.
     */
    override fun onGetItemCount() = data.size + 1

    override fun onItemClick(position: Int, itemType: Int) {
        if (position <= 0) return // position 0 is header
        // A position equal to data.size is still valid, because it maps to the last element.
        if (position > data.size) return // outside of array
        view?.openPitchDetails(data[position - 1])
    }

    /**
     * The position is an adapter position, so data is indexed at position - 1. The row is redrawn
     * after toggleLike returns.
     */
    override fun onLikeToggle(position: Int, unfavorited: Boolean) =
        GlobalScope.launch(Dispatchers.Main + job) {
            val item = data[position - 1] as Likeable
            item.toggleLike(api)
            view?.notifyItemChanged(position)
        }

    override fun onFavoriteToggle(position: Int) =
        GlobalScope.launch(Dispatchers.Main + job) {
            val item = data[position - 1] as Likeable
            item.toggleFavorite(api)
            view?.notifyItemChanged(position)
        }

    /**
     * Concatenates the filter index and the filter string, using the favorite ids currently held.
     */
    private val algoliaIdentifier: String
        get() = filter.getAlgoliaFilterIndex(false) + filter.getAlgoliaFilterString(false, pitchFavorites)

    /**
     * Refetches one pitch and copies its counts and flags into every row with that id. Each
     * matching row is notified at index + 1 to skip the header.
     */
    override fun updatePitch(id: Long?) =
        GlobalScope.launch(Dispatchers.Main + job) {
            if (id == null) return@launch

            val item = apiPlaces.getPitch(id) ?: return@launch

            data.forEachIndexed { index, pitch ->
                if (pitch.id == id) {
                    pitch.apply {
                        favoriteCount = item.favoriteCount
                        favorited = item.favorited

                        likeCount = item.likeCount
                        liked = item.liked
                    }

                    view?.notifyItemChanged(index + 1)
                }
            }
        }

    /**
     * Treated as authorised whenever the preferences contain that key, whatever its value.
     */
    override fun isAuthorised(): Boolean = preferences.has("keyAccessToken")

    override fun showOnboardingCarousel() {
        view?.showOnboardingCarousel()
    }
}
