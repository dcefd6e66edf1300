/*
 * Shows a pitch's reviews in a list whose row count, row types and row contents all come from the
 * presenter. Review rows are filled by presenter.onBindItem, which receives this adapter's
 * ViewHolder through its item interface. View type 1 is a load-more footer that the adapter binds
 * itself, showing a spinner or a tap-to-load text depending on showLoadingFooter.
 */
package com.welsalor.freeontour.main.places.details.reviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.glide.GlideApp

import kotlinx.android.synthetic.main.item_load_more_text.view.*
import kotlinx.android.synthetic.main.item_review.view.*

class PitchReviewsAdapter(private val presenter: PitchReviewsMvp.Presenter) :
		RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	
	// Set by the fragment; true swaps the footer text for a progress spinner on the next bind.
	var showLoadingFooter = false
	// Not read by the adapter; the fragment writes and reads it here.
	var loadMoreEnabled = true
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// view type 1 is the "load more" footer
		if (getItemViewType(position) == 1) {
			if (showLoadingFooter) {
				holder.itemView
						.progress_load_more?.visibility = View.VISIBLE
				holder.itemView
						.text_load_more?.visibility = View.INVISIBLE
			} else {
				holder.itemView
						.progress_load_more?.visibility = View.GONE
				holder.itemView
						.text_load_more?.visibility = View.VISIBLE
				// Only the idle footer, with its text showing, gets the load-more callback from
				// this bind.
				holder.listen { _, _ ->
					
					presenter.onLoadMoreClick()
				}
			}
		} else {
			// Every other row is a review row bound by the presenter; the cast holds because
			// onCreateViewHolder always returns this ViewHolder.
			presenter.onBindItem((holder as ViewHolder), position)
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return ViewHolder(
				when (viewType) {
					1 -> parent.inflate(
							R.layout.item_load_more_text
					)
					else -> parent.inflate(R.layout.item_review)
				}
		)
				.listen { position, type ->
					
					presenter.onItemClick(position, type)
				}
	}
	
	override fun getItemCount(): Int = presenter.onGetItemCount()
	
	override fun getItemViewType(position: Int): Int = presenter.onGetItemType(position)
	
	private fun ViewGroup.inflate(layout: Int): View =
			LayoutInflater.from(context).inflate(layout, this, false)!!
	
	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), PitchReviewsMvp.Item {
		
		override fun setPhoto(url: String?) {
			
			GlideApp
					.with(itemView.context)
					.load(url)
					.transform(CircleCrop())
					.placeholder(R.drawable.ic_avatar_placeholder)
					.error(R.drawable.ic_avatar_placeholder)
					.into(itemView.image_author)
		}
		
		override fun setName(name: String?) {
			itemView.text_author?.text = name
		}
		
		override fun setMemberFromDate(from: String?) {
			itemView.text_author_date.text = from
		}
		
		override fun setRating(rate: Float?) {
			// A missing rating shows as zero stars.
			itemView.review_rating?.rating = rate ?: 0F
		}
		
		override fun setReviewText(text: String?) {
			// The review is parsed as HTML and then trimmed of the leading and trailing whitespace
			// the markup leaves.
			itemView.text_review?.text = text?.fromHtml()?.trim()
		}
	}
}
