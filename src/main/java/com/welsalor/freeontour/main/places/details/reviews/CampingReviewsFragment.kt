/*
 * Shows a camping pitch's reviews. The fragment reads the pitch id from its arguments and hands it
 * to an injected presenter. It then acts on the presenter's calls: it toggles the progress, empty
 * and footer views and fills eleven rating bars. The same presenter backs the list adapter and
 * opens the rate screen, and a broadcast delivers newly written reviews back to it while the view
 * exists.
 */
package com.welsalor.freeontour.main.places.details.reviews

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RatingBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.places.details.rate.CampingRateActivity
import com.welsalor.freeontour.network.model.ApiCampingRating
import com.welsalor.freeontour.utils.REQUEST_CODE_REVIEW
import com.welsalor.freeontour.views.TextViewCompat
import org.koin.android.ext.android.inject

class CampingReviewsFragment : BaseNetworkFragment(), CampingReviewsMvp.View {

    override val presenter: CampingReviewsMvp.Presenter by inject()

    /**
     * Forwards the review parcelable stored under "bundle_review" to the presenter; when the extra
     * or the intent is missing, null is passed on.
     */
    private val receiver = broadcastReceiver { _, intent ->
        presenter.addNewRating(intent?.getParcelableExtra<ApiCampingRating>("bundle_review"))
    }

    /**
     * Stays -1 when there are no arguments or the pitch id key is absent, and that -1 is still
     * handed to the presenter.
     */
    var id: Long = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        arguments?.let {
            id = it.getLong("bundle_camping_pitch_id", -1L)
        }

        return inflater.inflate(R.layout.fragment_camping_reviews, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter is attached before it receives the id, and both steps happen before the
        // adapter is built on that presenter, which serves as the list's row source.
        presenter.onAttach(this)
        presenter.setCampingId(id)

        requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews).apply {

            layoutManager = LinearLayoutManager(this@CampingReviewsFragment.context)
            adapter = CampingReviewsAdapter(presenter)
            isNestedScrollingEnabled = false
        }

        requireView().findViewById<Button>(R.id.button_camping_reviews_review)?.setOnClickListener {
            presenter.onReviewClick()
        }

        // Registered here and unregistered in onDestroyView, so broadcasts reach the presenter
        // only while the view exists, one register paired with one unregister per view.
        activity?.register(receiver, "action_update_review")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        activity?.unregister(receiver)
    }

    /**
     * The list goes INVISIBLE rather than GONE so it keeps its space. With show = true the list
     * hides and the spinner shows; with false the spinner is removed. Like the other callbacks,
     * requireView throws if called before onViewCreated or after onDestroyView; the safe calls
     * only cover a missing id.
     */
    override fun showRatingLoading(show: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews)?.visibility = if (show) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progress_camping_reviews)?.visibility = if (!show) View.GONE else View.VISIBLE
    }

    override fun showLoadMoreLoading(show: Boolean) {
        // Returns early when the list is absent from the layout. With 5 adapter rows, the change
        // below is reported at position 4.
        if (requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews) == null) return

        (requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews).adapter as CampingReviewsAdapter).showLoadingFooter = show

        // The footer flag changes the footer row, so the list is notified at the last item
        // position.
        requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews).maybeNotifyItemChanged(requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews).adapter!!.itemCount - 1)
    }

    override fun disableLoadMore() {
        if (requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews) == null) return

        (requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews).adapter as CampingReviewsAdapter).loadMoreEnabled = false

        // itemCount is read after the flag is cleared, so the removal is reported at the adapter's
        // current count, one past its last remaining index.
        requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews).adapter?.notifyItemRemoved(requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews).adapter!!.itemCount)
    }

    override fun isLoadMoreEnabled(): Boolean {
        // A layout without the list reports load-more as off.
        if (requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews) == null) return false

        return (requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews).adapter as CampingReviewsAdapter).loadMoreEnabled
    }

    override fun showEmptyRatingsView(show: Boolean) {
        requireView().findViewById<TextViewCompat>(R.id.text_camping_reviews_empty)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun notifyDataSetChanged() {
        requireView().findViewById<RecyclerView>(R.id.recycler_camping_reviews)?.adapter?.notifyDataSetChanged()
    }

    override fun setRatingOverall(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_overall)?.rating = rate
        // The number is the raw float text, so 4.5f shows as "4.5".
        requireView().findViewById<TextViewCompat>(R.id.text_camping_reviews_overall_number)?.text = rate.toString()
    }

    override fun setRatingLocation(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_location)?.rating = rate
    }

    override fun setRatingLeisure(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_leisure)?.rating = rate
    }

    override fun setRatingChildFriendly(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_child_friendly)?.rating = rate
    }

    override fun setRatingYouthFriendly(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_youth_friendly)?.rating = rate
    }

    override fun setRatingSeniorFriendly(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_senior_friendly)?.rating = rate
    }

    override fun setRatingQuiet(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_ruhe)?.rating = rate
    }

    override fun setRatingSanitary(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_sanitary)?.rating = rate
    }

    override fun setRatingInfrastructure(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_infrastructure)?.rating = rate
    }

    override fun setRatingRestaurant(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_restaurant)?.rating = rate
    }

    override fun setRatingPrice(rate: Float) {
        requireView().findViewById<RatingBar>(R.id.ratebar_camping_reviews_price)?.rating = rate
    }

    override fun openReviewScreen(campingId: Long) {
        // Nothing happens while the fragment has no activity. The request goes through the
        // activity, so the REQUEST_CODE_REVIEW result arrives in the activity's onActivityResult,
        // not this fragment's.
        activity?.let {
            val intent = Intent(it, CampingRateActivity::class.java).apply {
                putExtra("bundle_camping_pitch_id", campingId)
            }
            it.startActivityForResult(intent, REQUEST_CODE_REVIEW)
        }
    }

    /**
     * Null while the fragment has no view.
     */
    override fun context(): Context? = view?.context

    /**
     * Swaps the load-more text for its progress bar; both ids are looked up in this fragment's
     * view.
     */
    override fun showLoading() {
        requireView().findViewById<TextViewCompat>(R.id.text_load_more)?.show(false)
        requireView().findViewById<ProgressBar>(R.id.progress_load_more)?.show(true)
    }
}
