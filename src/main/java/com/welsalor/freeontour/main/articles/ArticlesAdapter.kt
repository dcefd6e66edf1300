/*
 * Shows the article rows of one category, with count, binding and clicks delegated to the
 * sub-presenter under the category string. Each holder implements the Article interface, so the
 * presenter fills in text, images, colors and like and favorite states. Like and favorite taps go
 * to the presenter only for users it authorises; anyone else gets the onboarding carousel.
 */
package com.welsalor.freeontour.main.articles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.glide.GlideApp
import kotlinx.android.synthetic.main.item_article_home.view.*

class ArticlesAdapter(internal val presenter: ArticlesMvp.SubPresenter,
                      val category: String,
                                     private val context: Context?)
    : RecyclerView.Adapter<ArticlesAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view),
        ArticlesMvp.Article {

        init {
            // A null context leaves the padding from the layout unchanged.
            val paddingStart = context?.resources?.getDimensionPixelSize(R.dimen.space_small)
            if (paddingStart != null) {
                itemView.setPadding(paddingStart, 0, 0, 0)
            }

            // The position is read at tap time, so it matches the row's current place. A holder
            // already removed from the list reports RecyclerView.NO_POSITION (-1).
            itemView.button_like.setOnClickListener {
                if (presenter.isAuthorisedToLikeAndFavorite()) {
                    presenter.onLikeToggle(category, adapterPosition)
                } else {
                    presenter.showOnboardingCarousel()
                }
            }

            itemView.button_favorite.setOnClickListener {
                if (presenter.isAuthorisedToLikeAndFavorite()) {
                    presenter.onFavoriteToggle(category, adapterPosition)
                } else {
                    presenter.showOnboardingCarousel()
                }
            }
        }

        /**
         * Glide loads the image by URL into the article image view.
         */
        override fun setPhoto(url: String?) {
            GlideApp.with(itemView)
                    .load(url)
                    .into(itemView.image_article)
        }

        override fun setBottomGradient(gradientId: Int) {
            itemView.image_article_bottom.setImageResource(gradientId)
        }

        /**
         * The count is shown as text, and the drawable resource id is used as the button's left
         * icon.
         */
        override fun setLiked(count: String, id: Int) {
            itemView.button_like.text = count
            itemView.button_like.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)
        }

        override fun setFavorited(id: Int) {
            itemView.button_favorite.setImageResource(id)
        }

        override fun setCategory(type: String?) {
            itemView.text_article_details_category.text = type
        }

        override fun setTitle(title: String?) {
            itemView.text_article_title.text = title
        }

        override fun setSubtitle(subtitle: String?) {
            itemView.text_article_subtitle.text = subtitle
        }

        override fun setCategoryTextColor(colorId: Int) {
            // The color resource is resolved without a theme.
            itemView.text_article_details_category
                    .setTextColor(ResourcesCompat.getColor(itemView.resources,
                    colorId,
                    null))
        }

        override fun setTimestamp(date: String) {
            itemView.text_article_timestamp.text = date
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ArticlesAdapter.ViewHolder {
        // Row taps go to onSubItemClick with this adapter's category; the like and favorite
        // buttons have their own listeners set in the holder.
        return inflate(R.layout.item_article_home, parent).let {
            ViewHolder(it).listen { parentPosition, childPosition ->
                presenter.onSubItemClick(category, parentPosition, childPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindSubItem(category, holder, position)
    }

    // The presenter decides the count for this category.
    override fun getItemCount(): Int {
        return presenter.onGetItemSubCount(category)
    }

    private fun inflate(layoutRes: Int, parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
    }
}
