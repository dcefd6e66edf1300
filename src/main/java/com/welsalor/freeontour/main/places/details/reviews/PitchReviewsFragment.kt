/*
 * Hosts a pitch's review screen: it reads the pitch id from its arguments, attaches the injected
 * presenter, gives it that id, then builds the review list with a PitchReviewsAdapter sharing the
 * same presenter. The presenter drives the screen back through the View methods here, which toggle
 * spinners, the overall and per-category rating bars, the empty text and the load-more footer. A
 * broadcast receiver is registered with the activity when the view is created and unregistered
 * when it is destroyed. It forwards reviews sent with action_update_review to the presenter. The
 * review button opens the rating screen for signed-in users and the onboarding carousel otherwise.
 */
package com.welsalor.freeontour.main.places.details.reviews

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.places.details.rate.PitchRateActivity
import com.welsalor.freeontour.network.model.ApiPitchRating
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.utils.REQUEST_CODE_REVIEW

import kotlinx.android.synthetic.main.fragment_pitch_reviews.view.*
import kotlinx.android.synthetic.main.item_load_more_text.view.*

import org.koin.android.ext.android.get

class PitchReviewsFragment : BaseNetworkFragment(), PitchReviewsMvp.View {
	
	/**
	 * Resolved from Koin on first use and handed to the adapter, so screen and list talk to one
	 * presenter instance.
	 */
	override val presenter: PitchReviewsMvp.Presenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
		get<PitchReviewsMvp.Presenter>()
	}
	/**
	 * Renamed on the JVM because a Kotlin id property would otherwise clash with Fragment's own
	 * getId().
	 */
	@get:JvmName("getId_2")
	var id: Long = -1
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
	                          savedInstanceState: Bundle?): View? {
		
		arguments?.let {
			// Stays -1 when the pitch id key is missing.
			id = it.getLong("bundle_camping_pitch_id", -1)
		}
		return inflater.inflate(R.layout.fragment_pitch_reviews, container, false)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		// The presenter is attached and given the id before the list is built, since the adapter
		// asks it for counts and types.
		presenter.onAttach(this)
		presenter.setCampingId(id)
		
		requireView().recycler_camping_reviews.layoutManager = LinearLayoutManager(context)
		requireView().recycler_camping_reviews.adapter = PitchReviewsAdapter(presenter)
		
		// With nested scrolling off, the list does not take part in a scrolling parent's nested
		// scroll.
		requireView().recycler_camping_reviews.isNestedScrollingEnabled = false
		
		//review button action depends on whether the user is logged in
		enablePlacingReviewIfAuthorised()
		
		// Paired with the unregister in onDestroyView, so each created view registers the receiver
		// once.
		activity?.register(receiver, "action_update_review")
	}
	
	/**
	 * listen to review updates and add the received rating
	 */
	private val receiver: BroadcastReceiver = broadcastReceiver { _, intent ->
		
		val newReview = intent?.getParcelableExtra<ApiPitchRating>("bundle_review")
		// The extra is null when the broadcast lacks it, and the presenter receives it as is.
		presenter.addNewRating(newReview)
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		activity?.unregister(receiver)
	}
	
	override fun showRatingLoading(show: Boolean) {
		
		// INVISIBLE keeps the list's space in the layout while the spinner shows.
		requireView().recycler_camping_reviews?.visibility = if (show) View.INVISIBLE else View.VISIBLE
		requireView().progress_camping_reviews?.visibility = if (show) View.VISIBLE else View.GONE
	}
	
	override fun showLoadMoreLoading(show: Boolean) {
		
		val adapter = requireView().recycler_camping_reviews.adapter as PitchReviewsAdapter
		adapter.showLoadingFooter = show
		
		// Refreshes the last row, e.g. position 5 when there are 6 rows, so the adapter rebinds it
		// with the new footer flag.
		requireView().recycler_camping_reviews
				.maybeNotifyItemChanged(requireView().recycler_camping_reviews.adapter!!.itemCount - 1)
	}
	
	override fun disableLoadMore() {
		
		val adapter = requireView().recycler_camping_reviews.adapter as PitchReviewsAdapter
		adapter.loadMoreEnabled = false
		
		// The position is the count read after the flag changes; if the presenter's count drops
		// from 6 to 5, position 5, the former last row, is reported removed.
		requireView().recycler_camping_reviews.adapter!!.notifyItemRemoved(
				requireView().recycler_camping_reviews.adapter!!.itemCount
		)
	}
	
	override fun isLoadMoreEnabled(): Boolean =
			(requireView().recycler_camping_reviews.adapter as PitchReviewsAdapter).loadMoreEnabled
	
	override fun showEmptyRatingsView(show: Boolean) {
		
		requireView().text_camping_reviews_empty?.visibility = when (show) {
			true ->  View.VISIBLE
			else -> View.GONE
		}
	}
	
	override fun notifyDataSetChanged() {
		requireView().recycler_camping_reviews?.adapter?.notifyDataSetChanged()
	}
	
	override fun setRatingOverall(rate: Float) {
		requireView().ratebar_camping_reviews_overall?.rating = rate
		// The raw float is shown as text, so 4.0 appears as "4.0".
		requireView().text_camping_reviews_overall_number?.text = "$rate"
	}
	
	override fun setPitchRatingUnderground(rate: Float){
		
		requireView().ratebar_pitch_reviews_underground.rating = rate
	}
	
	override fun setPitchRatingLeisure(rate: Float) {
		
		requireView().ratebar_pitch_reviews_leisure?.rating = rate
	}
	
	override fun setPitchRatingFacility(rate: Float) {
		
		requireView().ratebar_pitch_reviews_facility?.rating = rate
	}
	
	override fun openReviewScreen(campingId: Long) {
		activity?.also {
			
			val intent = Intent(it, PitchRateActivity::class.java)
			intent.putExtra("bundle_camping_pitch_id", campingId)
			// Started from the activity, so the result with REQUEST_CODE_REVIEW goes to the
			// activity's onActivityResult, not to this fragment.
			it.startActivityForResult(intent, REQUEST_CODE_REVIEW)
		}
	}
	
	override fun enablePlacingReviewIfAuthorised() {
		
		// The listener is picked once per call, so a change in sign-in state takes effect only
		// when this is called again.
		when (presenter.isAuthorised()) {
			true ->
				requireView().button_camping_reviews_review
						.setOnClickListener {
							presenter.onReviewClick()
						}
			else ->
				requireView().button_camping_reviews_review
						.setOnClickListener {
							showOnboardingCarousel()
						}
		}
	}
	
	override fun showOnboardingCarousel() {
		
		startActivity(Intent(context, CarouselActivity::class.java))
	}
	
	override fun showLoading() {
		// The footer views are looked up from the fragment's root, so this changes the first
		// footer found in the list's views and does nothing when there is none.
		requireView().text_load_more?.show(false)
		requireView().progress_load_more?.show(true)
	}
}
