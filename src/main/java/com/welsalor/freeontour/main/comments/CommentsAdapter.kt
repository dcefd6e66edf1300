/*
 * Shows comment rows in an infinitely scrolling list, with paging and the load-more footer handled
 * by the base adapter. Each row holder also implements the presenter's Item interface, so the
 * presenter pushes author, date, content, like state and nesting into the row instead of the
 * adapter binding data itself. Click listeners are set when a holder is created, based on whether
 * the presenter reports the user as authorised. Clicks pass the row's adapter position back to the
 * presenter.
 */
package com.welsalor.freeontour.main.comments

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseInfiniteRecyclerAdapter
import com.welsalor.freeontour.base.BaseViewHolder
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.inflateChild
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat

/**
 * The presenter is kept as a property so the inner ViewHolder can check authorisation and forward
 * clicks to it.
 */
class CommentsAdapter(private val presenter: CommentsMvp.Presenter) :
    BaseInfiniteRecyclerAdapter<CommentsMvp.Item, BaseViewHolder, CommentsMvp.Presenter>(presenter) {

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Regular comment rows are the holders that the presenter fills through the Item methods.
        return ViewHolder(parent.inflateChild(R.layout.item_comment))
    }

    override fun getLoadMoreViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The load-more footer is a plain BaseViewHolder and implements none of the Item methods.
        return BaseViewHolder(parent.inflateChild(R.layout.item_load_more_text))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), CommentsMvp.Item {
        override fun setAuthor(displayName: String?, url: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_author).text = displayName
            // The avatar is cropped to a circle, and the same placeholder drawable is shown while
            // loading and if the load fails.
            GlideApp
                .with(itemView.context)
                .load(url)
                .transform(CircleCrop())
                .placeholder(R.drawable.ic_avatar_placeholder)
                .error(R.drawable.ic_avatar_placeholder)
                .into(itemView.findViewById<ImageView>(R.id.image_author))
        }

        override fun setDate(date: String) {
            itemView.findViewById<TextViewCompat>(R.id.text_author_date).text = date
        }

        override fun setContent(content: String) {
            // The content arrives as HTML markup and is converted for display by the fromHtml
            // extension.
            itemView.findViewById<TextViewCompat>(R.id.text_comment_content).text = content.fromHtml()
        }

        override fun showDeleteComment(show: Boolean) {
            itemView.findViewById<ImageView>(R.id.button_delete).show(show)
        }

        override fun showLikeComment(show: Boolean) {
            itemView.findViewById<ImageView>(R.id.button_like).show(show)
        }

        override fun setLikedComment(liked: Boolean) {
            // Both branches set an icon, so a recycled holder never keeps the heart from a
            // previously bound comment.
            if (liked) {
                itemView.findViewById<ImageView>(R.id.button_like).setImageResource(R.drawable.ic_heart_red_big)
            } else {
                itemView.findViewById<ImageView>(R.id.button_like).setImageResource(R.drawable.ic_heart_grey_big)
            }
        }

        override fun setSubComment(isSubcomment: Boolean) {
            // Sub-comments are indented on the left by the default spacing and lose the share
            // button. Top-level rows reset both, which matters when a recycled holder last showed
            // the other kind.
            if (isSubcomment) {
                itemView.setPadding(
                    itemView.context.resources.getDimensionPixelOffset(R.dimen.space_default),
                    0,
                    0,
                    0
                )
                itemView.findViewById<ImageView>(R.id.button_share).visibility = View.GONE
            } else {
                itemView.setPadding(0, 0, 0, 0)
                itemView.findViewById<ImageView>(R.id.button_share).visibility = View.VISIBLE
            }

        }

        // Unauthorised users are sent to the onboarding carousel instead of acting on the comment.
        override fun enableDeleteLikeReplyIfAuthorised() {
            if (!presenter.isAuthorised()) {
                itemView.findViewById<ImageView>(R.id.button_delete).setOnClickListener {
                    presenter.showOnboardingCarousel()
                }

                itemView.findViewById<ImageView>(R.id.button_like).setOnClickListener {
                    presenter.showOnboardingCarousel()
                }

                itemView.findViewById<ImageView>(R.id.button_share).setOnClickListener {
                    presenter.showOnboardingCarousel()
                }
            } else {
                itemView.findViewById<ImageView>(R.id.button_delete).setOnClickListener {
                    // adapterPosition is read when the click happens, not when the listener is
                    // set, so it tracks the row after items move.
                    presenter.onRemoveComment(adapterPosition)
                }

                itemView.findViewById<ImageView>(R.id.button_like).setOnClickListener {
                    presenter.onLikeComment(adapterPosition)
                }

                itemView.findViewById<ImageView>(R.id.button_share).setOnClickListener {
                    presenter.onReplyComment(adapterPosition)
                }
            }
        }

        init {
            // This runs once per holder creation, so authorisation is checked then and the
            // listeners exist before any Item method is called.
            enableDeleteLikeReplyIfAuthorised()
        }
    }
}
