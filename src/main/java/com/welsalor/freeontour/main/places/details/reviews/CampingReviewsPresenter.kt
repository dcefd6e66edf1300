/*
 * Loads one camping's rating averages and its written reviews and feeds them to a list view
 * through an MVP contract. setCampingId clears the list and launches loadCamping on the main
 * dispatcher under a shared job. loadCamping pushes each average to the view, then calls
 * loadReviews for the first batch. Later batches come from onLoadMoreClick, and each batch keeps
 * only reviews no newer than lastRatingDate. The adapter callbacks read campingRatings and add a
 * trailing load-more row while the view reports it enabled, and onDetach cancels the job.
 */
package com.welsalor.freeontour.main.places.details.reviews

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiCampingRating
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Date

class CampingReviewsPresenter(private val api: ApiPlacesManager) :
    AbsBaseNetworkPresenter<CampingReviewsMvp.View>(),
    CampingReviewsMvp.Presenter {

    private var campingId: Long = 0L
    /**
     * Parent of every coroutine launched here, so cancelling it in onDetach stops all pending
     * loads together.
     */
    private val job: CompletableJob = Job()
    private var campingRatings: ArrayList<ApiCampingRating> = ArrayList()
    /**
     * Starts at the moment the presenter is built, so the first batch drops reviews dated after
     * that. Afterwards it holds the createdAt of the last, oldest, list entry.
     */
    private var lastRatingDate = Date()

    private var camping: ApiCamping? = null

    override fun setCampingId(campingId: Long) {
        this.campingId = campingId
        campingRatings.clear()
        GlobalScope.launch(Dispatchers.Main + job) { loadCamping(campingId) }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun addNewRating(rating: ApiCampingRating?) {
        rating?.let {
            // Index 0 puts the new rating at the top, matching the newest-first order of the list.
            campingRatings.add(0, rating)
            notifyDataSetChanged()
        }
    }

    private suspend fun loadCamping(campingId: Long) {
        view?.showRatingLoading(true)
        camping = api.getCamping(campingId)

        // A missing camping closes the screen and skips loading reviews.
        if(this.camping == null) {
            view?.exit()
            return
        }

        // Each missing average is shown as 0.
        view?.setRatingOverall(this.camping?.ratingAvgOverall ?: 0f)
        view?.setRatingLocation(this.camping?.ratingAvgLocation ?: 0f)
        view?.setRatingLeisure(this.camping?.ratingAvgLeisure ?: 0f)
        view?.setRatingChildFriendly(this.camping?.ratingAvgKidfriendly6 ?: 0f)
        view?.setRatingYouthFriendly(this.camping?.ratingAvgKidfriendly18 ?: 0f)
        view?.setRatingSeniorFriendly(this.camping?.ratingAvgSeniorfriendly ?: 0f)
        view?.setRatingQuiet(this.camping?.ratingAvgCalmness ?: 0f)
        view?.setRatingSanitary(this.camping?.ratingAvgSanitary ?: 0f)
        view?.setRatingInfrastructure(this.camping?.ratingAvgInfrastructure ?: 0f)
        view?.setRatingRestaurant(this.camping?.ratingAvgCatering ?: 0f)
        view?.setRatingPrice(this.camping?.ratingAvgPricequalityRatio ?: 0f)

        // Passing true asks the manager for a forced refresh on this first load; load-more calls
        // pass false.
        loadReviews(true)
    }

    private suspend fun loadReviews(forceRefresh: Boolean) {
        // An empty list means this is the first batch, which uses the main rating spinner instead
        // of the load-more one.
        val isInitialLoading = campingRatings.isEmpty()

        if (isInitialLoading) {
            view?.showRatingLoading(true)
        } else {
            view?.showLoadMoreLoading(true)
        }

        //Fetch ratings
        val ratings = loadReviewsFromNetwork(forceRefresh)

        //Filter ratings
        val filteredRatings = ratings.filter { c -> c.createdAt <= this.lastRatingDate }
        val sortedRatings = filteredRatings.sortedByDescending { r -> r.createdAt }
        if (sortedRatings.isNotEmpty()) {
            campingRatings.addAll(sortedRatings)
        } else {
            // An empty batch after filtering ends paging by disabling the load-more control.
            view?.disableLoadMore()
        }

        //Get last rating creation date
        if (campingRatings.isNotEmpty()) {
            // Batches are added newest first, so the last entry is the oldest, and the next batch
            // is filtered against its date.
            this.lastRatingDate = campingRatings.last().createdAt
        }

        //Update the user interface
        if (isInitialLoading) {
            view?.showRatingLoading(false)
        } else {
            view?.showLoadMoreLoading(false)
        }

        notifyDataSetChanged()
    }

    private suspend fun loadReviewsFromNetwork(forceRefresh: Boolean): List<ApiCampingRating> {
        val ratings = api.getCampingRatings(forceRefresh, campingId)
        // A null response becomes an empty list, which loadReviews treats as no more reviews.
        return ratings?.ratings ?: emptyList()
    }

    private fun notifyDataSetChanged() {
        if (campingRatings.isEmpty()) {
            view?.showEmptyRatingsView(true)
        } else {
            view?.showEmptyRatingsView(false)
            view?.notifyDataSetChanged()
        }
    }

    override fun onReviewClick() {
        view?.openReviewScreen(campingId)
    }

    override fun onBindItem(presenterView: CampingReviewsMvp.Item, position: Int) {
        val rating = campingRatings[position]
        val user = rating.user

        // A null or empty display name falls back to the default name resource; the name stays
        // null if no view is attached.
        val name = if (user?.displayname.isNullOrEmpty().not()) user?.displayname else {
            view?.context()?.getString(R.string.default_review_user_name)
        }

        presenterView.setName(name)

        presenterView.setMemberFromDate(rating.stayDateFriendly)
        presenterView.setRating(rating.ratingAvgOverall)
        presenterView.setReviewText(rating.review)
        presenterView.setPhoto(user?.photo?.urls?.thumb)
    }

    override fun onGetItemCount(): Int {
        // One extra row is counted for the load-more footer. For example, 5 ratings with load more
        // enabled give 6 rows, and onGetItemType reports position 5 as type 1.
        return if (campingRatings.isNotEmpty() && view?.isLoadMoreEnabled() == true) {
            campingRatings.size + 1
        } else if (campingRatings.isNotEmpty()) {
            campingRatings.size
        } else {
            0
        }
    }

    override fun onGetItemId(position: Int): Long {
        return 0
    }

    // 1 marks the trailing "load more" item, 0 a review
    override fun onGetItemType(position: Int): Int {
        return if (position == campingRatings.size) {
            1
        } else {
            0
        }
    }

    override fun onItemClick(position: Int, itemType: Int) {
    }

    override fun onLoadMoreClick() {
        view?.showLoading()
        // The list is non-empty here, so loadReviews toggles the load-more spinner rather than the
        // rating spinner.
        GlobalScope.launch(Dispatchers.Main + job) { loadReviews(false) }
    }
}
