/*
 * Adapts the presenter's review list to a RecyclerView. Item count, view types, binding and clicks
 * are all delegated to the presenter. View type 1 is a load-more footer, and its progress bar and
 * text switch on showLoadingFooter. Every other type inflates the review layout. The inner
 * ViewHolder implements the presenter's Item interface, so the presenter fills each row through
 * its setters.
 */
package com.welsalor.freeontour.main.places.details.reviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat

class CampingReviewsAdapter(private val presenter: CampingReviewsMvp.Presenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This flag is read only while binding the footer, so a change shows once that row is bound
     * again.
     */
    var showLoadingFooter: Boolean = false
    var loadMoreEnabled: Boolean = true

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // view type 1 is the load-more footer
        if (getItemViewType(position) == 1) {
            // While loading, the text becomes INVISIBLE rather than GONE, so it keeps its space
            // under the spinner. When idle, the spinner is GONE and the text shows.
            if (showLoadingFooter) {
                holder.itemView.findViewById<ProgressBar>(R.id.progress_load_more)?.visibility = View.VISIBLE
                holder.itemView.findViewById<TextViewCompat>(R.id.text_load_more)?.visibility = View.INVISIBLE
            } else {
                holder.itemView.findViewById<ProgressBar>(R.id.progress_load_more)?.visibility = View.GONE
                holder.itemView.findViewById<TextViewCompat>(R.id.text_load_more)?.visibility = View.VISIBLE
                // A click handler is set only in the idle state, and it asks the presenter for the
                // next page.
                holder.listen { _, _ ->
                    presenter.onLoadMoreClick()
                }
            }
            return
        }

        // Every holder comes from onCreateViewHolder as this ViewHolder, so the cast holds for
        // review rows.
        presenter.onBindItem(holder as CampingReviewsAdapter.ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type other than 1 gets the review layout.
        val viewHolder = ViewHolder(inflate(
                when(viewType) {
                    1 -> R.layout.item_load_more_text
                    else -> R.layout.item_review
                },
                parent
        ))

        // Each holder, the footer included, forwards its position and type to
        // presenter.onItemClick.
        viewHolder.listen { position, type -> presenter.onItemClick(position, type) }

        return viewHolder
    }

    override fun getItemCount(): Int = presenter.onGetItemCount()

    override fun getItemViewType(position: Int): Int = presenter.onGetItemType(position)

    private fun inflate(@LayoutRes layoutId: Int, parent: ViewGroup): View {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // passed so the row gets its layout params.
        return LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), CampingReviewsMvp.Item {

        override fun setPhoto(url: String?) {
            // A null url or a failed load both show the avatar placeholder, and loaded images are
            // cropped to a circle.
            GlideApp.with(itemView.context)
                    .load(url)
                    .transform(CircleCrop())
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .error(R.drawable.ic_avatar_placeholder)
                    .into(itemView.findViewById<ImageView>(R.id.image_author))
        }

        override fun setName(name: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_author)?.text = name
        }

        override fun setMemberFromDate(from: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_author_date).text = from
        }

        override fun setRating(rate: Float?) {
            // A null rating shows as zero stars.
            itemView.findViewById<RatingBar>(R.id.review_rating)?.rating = rate ?: 0f
        }

        override fun setReviewText(text: String?) {
            // HTML in the review is rendered and then trimmed, and a null text clears the field.
            itemView.findViewById<TextViewCompat>(R.id.text_review)?.text = text?.fromHtml()?.trim()
        }
    }

}
