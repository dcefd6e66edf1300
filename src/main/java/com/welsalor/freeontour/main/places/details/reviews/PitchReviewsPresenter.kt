/*
 * Loads one pitch's rating values and pages through its reviews for a list screen. setCampingId
 * launches a main-dispatcher coroutine under job, which fetches the pitch, pushes its four ratings
 * to the view and then loads the first page of reviews. onLoadMoreClick loads further pages the
 * same way. Reviews build up in pitchRatings, which backs the adapter callbacks, while
 * lastRatingDate filters each new batch. onDetach cancels job, which cancels any load still
 * running.
 */
package com.welsalor.freeontour.main.places.details.reviews

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiPitchRating
import com.welsalor.freeontour.system.Preferences
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PitchReviewsPresenter(
    private val preferences: Preferences,
    private val api: ApiPlacesManager
) : AbsBaseNetworkPresenter<PitchReviewsMvp.View>(), PitchReviewsMvp.Presenter {

    /**
     * This is the parent of both launched coroutines, so cancelling it in onDetach cancels the
     * pitch load and any load-more request together.
     */
    private val job = Job()

    private var pitch: ApiPitch? = null

    /**
     * Adapter positions map directly to indexes here. A position equal to size is the load-more
     * row.
     */
    private val pitchRatings = arrayListOf<ApiPitchRating>()

    private var pitchId: Long = 0

    /**
     * Starts at creation time. After each load it becomes the createdAt of the last entry, and
     * only network ratings no newer than it are kept.
     */
    private var lastRatingDate: Date = Date()

    override fun setCampingId(campingId: Long) {
        this.pitchId = campingId

        GlobalScope.launch(Dispatchers.Main + job) {
            loadPitch(campingId)
        }
    }

    override fun addNewRating(rating: ApiPitchRating?) {
        if (rating != null) {
            pitchRatings.add(0, rating)
            notifyDataSetChanged()
        }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    private suspend fun loadPitch(id: Long) {
        view?.showRatingLoading(true)
        pitch = api.getPitch(id)
        // Without a pitch the screen exits and no reviews are requested.
        if (pitch == null) {
            view?.exit()
            return
        }

        // Missing rating values are shown as 0.
        view?.setRatingOverall(pitch?.ratingGeneral ?: 0f)
        view?.setPitchRatingUnderground(pitch?.ratingGround ?: 0f)
        view?.setPitchRatingFacility(pitch?.ratingFacilities ?: 0f)
        view?.setPitchRatingLeisure(pitch?.ratingAmination ?: 0f)

        loadReviews(true)
    }

    private suspend fun loadReviews(forceUpdate: Boolean) {
        var mainLoader = false

        // An empty list selects the main rating loader; otherwise the load-more spinner is used.
        // The same flag later decides which one to hide.
        if (pitchRatings.isEmpty()) {
            view?.showRatingLoading(true)
            mainLoader = true
        } else {
            view?.showLoadMoreLoading(true)
        }

        // Ratings newer than lastRatingDate are dropped and the rest are sorted newest first. For
        // example, with lastRatingDate at t=10 and network times 12, 9 and 10, the kept order is
        // 10 then 9.
        val newRatings = loadReviewsFromNetwork(forceUpdate)
            .filter { it.createdAt <= lastRatingDate }
            .sortedByDescending { it.createdAt }

        if (newRatings.isNotEmpty()) {
            pitchRatings.addAll(newRatings)
        } else {
            // An empty batch switches load more off for the view.
            view?.disableLoadMore()
        }

        if (pitchRatings.isNotEmpty()) {
            // After an append, the last entry is the oldest rating of that batch, which becomes
            // the cutoff for the next page.
            lastRatingDate = pitchRatings.last().createdAt
        }

        if (mainLoader) {
            view?.showRatingLoading(false)
        } else {
            view?.showLoadMoreLoading(false)
        }
        notifyDataSetChanged()
    }

    private suspend fun loadReviewsFromNetwork(forceUpdate: Boolean): List<ApiPitchRating> {
        // A null response or a null ratings list becomes empty, which the caller treats as no
        // further pages.
        return api.getPitchesRatings(forceUpdate, pitchId)?.ratings ?: emptyList()
    }

    private fun notifyDataSetChanged() {
        // With no ratings, only the empty view is shown and the list itself is not refreshed.
        if (pitchRatings.isEmpty()) {

            view?.showEmptyRatingsView(true)

        } else {

            view?.showEmptyRatingsView(false)
            view?.notifyDataSetChanged()
        }
    }

    override fun onItemClick(position: Int, itemType: Int) {
        // nothing
    }

    override fun onReviewClick() {
        view?.openReviewScreen(pitchId)
    }

    override fun onBindItem(presenterView: PitchReviewsMvp.Item, position: Int) {
        val rating = pitchRatings[position]
        val user = rating.user

        // A null user or an empty display name falls back to the default name string. With no view
        // attached, that name is null.
        val userName = if (user?.displayname.isNullOrEmpty()) {
            view?.context()?.getString(R.string.default_review_user_name)
        } else {
            user?.displayname
        }

        presenterView.setName(userName)
        presenterView.setMemberFromDate(rating.stayDateFriendly)
        presenterView.setRating(rating.ratingGeneral)
        presenterView.setReviewText(rating.review)
        presenterView.setPhoto(user?.photo?.urls?.thumb)
    }

    override fun onGetItemCount(): Int {
        // Five ratings give 6 rows while load more is enabled and 5 rows once it is disabled. No
        // ratings always give 0 rows.
        return if (pitchRatings.isNotEmpty() && view?.isLoadMoreEnabled() == true) {
            pitchRatings.size + 1
        } else {
            if (pitchRatings.isNotEmpty()) {
                pitchRatings.size
            } else {
                0
            }
        }
    }

    // 1 = "load more" row after the last review, 0 = review row
    override fun onGetItemType(position: Int): Int =
        if (position == pitchRatings.size) {
            1
        } else {
            0
        }

    override fun onGetItemId(position: Int): Long = 0L

    override fun onLoadMoreClick() {
        // loadReviews then shows and hides its own spinner, chosen by whether the list is empty.
        view?.showLoading()
        GlobalScope.launch(Dispatchers.Main + job) {
            loadReviews(false)
        }
    }

    override fun isAuthorised(): Boolean {
        // Being signed in only means a value is stored under this key. The value itself is not
        // checked.
        return preferences.has("keyAccessToken")
    }
}
