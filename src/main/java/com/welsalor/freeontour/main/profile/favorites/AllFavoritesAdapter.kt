/*
 * Adapter for a mixed favorites list in which the presenter owns all the data: it supplies the
 * item count and the view type for each position, and it binds each row by calling setters on the
 * holder it is handed. onCreateViewHolder turns a view type into one of four holder classes. Each
 * holder implements the presenter-facing item interface for its kind of row. Row clicks go back
 * through listen to onItemClick, and like and favorite taps go back as the holder's current
 * adapter position. Holders are inner classes, so they reach the adapter's presenter and context.
 */
package com.welsalor.freeontour.main.profile.favorites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat
import kotlinx.android.synthetic.main.item_article.view.*
import kotlinx.android.synthetic.main.item_camping_place.view.*
import kotlinx.android.synthetic.main.item_route.view.*

class AllFavoritesAdapter(
        private val presenter: AllFavoritesMvp.Presenter,
        private val context: Context?
) : RecyclerView.Adapter<AllFavoritesAdapter.ViewHolder>() {

    // View types 2 and 3 are campings, 4 routes, 5 the max-items notice; anything else is an article
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            when (viewType) {
                // Both camping type codes share one layout and holder. These codes must match what
                // presenter.onGetItemType returns, or rows fall through to the article layout.
                2, 3 -> CampingViewHolder(inflate(R.layout.item_camping_place, parent))
                4 -> RouteViewHolder(inflate(R.layout.item_route, parent))
                // The notice row gets only the base holder behavior; its layout is not expected to
                // have like or favorite buttons.
                5 -> MaxItemsViewHolder(inflate(R.layout.item_max_items, parent))
                else -> ArticleViewHolder(inflate(R.layout.item_article, parent))
            }.listen { position, type ->
                presenter.onItemClick(position, type)
            }

    // The adapter keeps no item data. The presenter decides which setters to call on this holder
    // for this position.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindItem(holder, position)
    }

    // Because the count comes from the presenter, the presenter's data must change together with
    // any RecyclerView notify calls.
    override fun getItemCount() = presenter.onGetItemCount()

    // The returned code picks the holder class in onCreateViewHolder; for example, 4 creates a
    // RouteViewHolder.
    override fun getItemViewType(position: Int): Int {
        return presenter.onGetItemType(position)
    }

    // Inflating against parent gives the root view layout params from the parent. Passing false
    // leaves attaching the view to RecyclerView.
    private fun inflate(@LayoutRes layoutId: Int, parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    // Like and favorite buttons are found by id with safe calls, so any layout without them
    // silently skips these setters and listeners.
    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), AllFavoritesMvp.BaseItem {

        // Replaces whatever layout params inflation produced with a fixed width from the presenter
        // and wrap-content height.
        override fun setup(width: Int) {
            itemView.layoutParams = ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        }

        override fun setLiked(count: String, @DrawableRes imageId: Int) {
            itemView.findViewById<TextViewCompat>(R.id.button_like)?.text = count
            itemView.findViewById<TextViewCompat>(R.id.button_like)?.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0)
        }

        override fun setFavorited(@DrawableRes imageId: Int) {
            itemView.findViewById<ImageView>(R.id.button_favorite)?.setImageResource(imageId)
        }

        // Listeners are set once, when the holder is created. adapterPosition is read at click
        // time, so it follows moves; during a pending removal it can be RecyclerView.NO_POSITION,
        // which is passed on unchanged.
        init {
            itemView.findViewById<TextViewCompat>(R.id.button_like)?.setOnClickListener {
                presenter.onLikeToggle(adapterPosition)
            }
            itemView.findViewById<ImageView>(R.id.button_favorite)?.setOnClickListener {
                presenter.onFavoriteToggle(adapterPosition)
            }
        }
    }

    inner class ArticleViewHolder(view: View) : ViewHolder(view), AllFavoritesMvp.ArticleItem {

        override fun setCategory(type: String?) {
            itemView.text_article_details_category.text = type
        }

        /**
         * The color id is resolved without a theme, so theme-dependent color attributes are not
         * applied.
         */
        override fun setCategoryTextColor(@ColorRes colorId: Int) {
            itemView.text_article_details_category.setTextColor(
                    ResourcesCompat.getColor(itemView.resources, colorId, null)
            )
        }

        override fun setTitle(title: String?) {
            itemView.text_article_title.text = title
        }

        override fun setSubtitle(subtitle: String?) {
            // A null or empty subtitle sets the view to GONE so it takes no space. A reused holder
            // must be made visible again, which the else branch does.
            if (subtitle.isNullOrEmpty()) {
                itemView.text_article_subtitle.visibility = View.GONE
            } else {
                itemView.text_article_subtitle.visibility = View.VISIBLE
                itemView.text_article_subtitle.text = subtitle
            }
        }

        override fun setTimestamp(date: String) {
            itemView.text_article_timestamp.text = date
        }

        override fun setPhoto(url: String?) {
            GlideApp.with(itemView)
                    .load(url)
                    .into(itemView.image_article)
        }

        override fun setBottomGradient(@DrawableRes gradientId: Int) {
            itemView.image_article_bottom.setImageResource(gradientId)
        }
    }

    inner class CampingViewHolder(view: View) : ViewHolder(view), AllFavoritesMvp.CampingItem {

        /**
         * Clearing Glide first cancels any URL load still pending from an earlier bind of this
         * recycled holder, so that load cannot later replace this resource image. The dark
         * background fills the space CENTER_INSIDE leaves around the drawable.
         */
        override fun setPhoto(@DrawableRes imageId: Int) {
            itemView.image_camping.scaleType = ImageView.ScaleType.CENTER_INSIDE
            GlideApp.with(itemView).clear(itemView.image_camping)
            itemView.image_camping.setImageResource(imageId)
            itemView.image_camping.setBackgroundResource(R.color.primaryDark)
        }

        override fun setPhoto(url: String?) {
            // Resetting the background to 0 removes the dark fill that the resource variant may
            // have left on this reused view.
            itemView.image_camping.scaleType = ImageView.ScaleType.CENTER_CROP
            itemView.image_camping.setBackgroundResource(0)
            GlideApp.with(itemView).load(url)
                    .centerCrop()
                    .into(itemView.image_camping)
        }

        override fun setLocation(location: String?) {
            itemView.text_camping_location.text = location
        }

        override fun setTitle(title: String?) {
            itemView.text_camping_title.text = title
        }

        override fun setDescription(description: String?) {
            // The HTML is parsed into styled text, and trim strips the whitespace left at its
            // ends. A null description leaves the text null.
            itemView.text_camping_description.text = description?.fromHtml()?.trim()
        }

        override fun setStars(count: Float) {
            itemView.rating_bar_camping.rating = count
        }
    }

    inner class RouteViewHolder(view: View) : ViewHolder(view), AllFavoritesMvp.RouteItem {

        override fun setPhoto(@DrawableRes imageId: Int) {
            itemView.image_route.scaleType = ImageView.ScaleType.CENTER_INSIDE
            GlideApp.with(itemView).clear(itemView.image_route)
            itemView.image_route.setImageResource(imageId)
            itemView.image_route.setBackgroundResource(R.color.primaryDark)
        }

        override fun setPhoto(url: GlideUrl?) {
            itemView.image_route.scaleType = ImageView.ScaleType.CENTER_CROP
            itemView.image_route.setBackgroundResource(0)
            // With no URL, the pending request is cleared and the image shows the primary color.
            if (url == null) {
                GlideApp.with(itemView).clear(itemView.image_route)
                itemView.image_route.setImageResource(R.color.primary)
            } else {
                // Decoding as a bitmap means any animated source is shown as a still image.
                GlideApp.with(itemView)
                        .asBitmap()
                        .load(url)
                        .into(itemView.image_route)
            }
        }

        override fun setLiked(count: String, @DrawableRes imageId: Int) {
            itemView.findViewById<TextViewCompat>(R.id.button_like)?.text = count
            itemView.findViewById<TextViewCompat>(R.id.button_like)?.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0)
        }

        override fun setFavorited(@DrawableRes imageId: Int) {
            itemView.findViewById<ImageView>(R.id.button_favorite)?.setImageResource(imageId)
        }

        override fun setDetails(distance: String, days: String, waypoints: String) {
            itemView.text_route_distance.text = distance
            itemView.text_route_days.text = days
            itemView.text_route_waypoints.text = waypoints
        }

        override fun setTitle(title: String?) {
            itemView.text_route_title.text = title
        }

        override fun setDescription(description: String?) {
            itemView.text_route_description.text = description?.fromHtml()?.trim()
        }

        override fun showAuthor(show: Boolean) {
            itemView.layout_author_route.show(show)
        }

        /**
         * The placeholder shows while the avatar loads and replaces it when loading fails;
         * CircleCrop clips the result to a circle.
         */
        override fun setAuthor(name: String?, url: String?) {
            itemView.text_author.text = name
            GlideApp
                    .with(itemView)
                    .load(url)
                    .transform(CircleCrop())
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .error(R.drawable.ic_avatar_placeholder)
                    .into(itemView.image_author)
        }

        override fun setDate(date: String?) {
            itemView.text_author_date.text = date
        }

        /**
         * Nothing in this class makes the header visible again, so a holder stays without it once
         * this is called.
         */
        override fun hideHeader() {
            itemView.text_route_count.visibility = View.GONE
        }

        override fun hideDivider() {
            itemView.divider_routes.visibility = View.GONE
        }

        /**
         * Only showAuthor can bring the author block back after this.
         */
        override fun hideAuthor() {
            itemView.layout_author_route.visibility = View.GONE
        }

        override fun showFeaturedLabel(show: Boolean) {
            itemView.label_route_featured.show(show)
            // Without a context, only the label is toggled and the card border keeps its previous
            // background. Featured rows get the accent rounded drawable; other rows get a
            // transparent one.
            context?.let {
                itemView.card_border.background = ContextCompat.getDrawable(it, if (show) {
                    R.drawable.background_accent_rounded
                } else {
                    android.R.color.transparent
                })
            }
        }
    }

    // Has no setters of its own. Binding this row can only use the base setup and the like and
    // favorite setters, which find no buttons.
    inner class MaxItemsViewHolder(view: View) : ViewHolder(view)
}
