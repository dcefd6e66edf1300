/*
 * Shows search results in a RecyclerView, leaving item count, view type, binding and clicks to the
 * SearchResultMvp presenter; the adapter keeps no result data of its own. onCreateViewHolder maps
 * the presenter's view-type number to a layout and holder class. During onBindItem the presenter
 * fills that holder through the ArticleItem, CampingItem, RouteItem or BaseItem setters. Row
 * clicks and like or favorite taps go back to the presenter with the holder's adapter position.
 * Holders are recycled, so the camping and route photo setters reset scale type and background on
 * every call.
 */
package com.welsalor.freeontour.main.search.result

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class SearchResultAdapter(
    private val presenter: SearchResultMvp.Presenter,
    private val context: Context?
) : RecyclerView.Adapter<SearchResultAdapter.ViewHolder>() {

    // These numbers must match what presenter.onGetItemType returns. Any value not listed here,
    // for example 2, is inflated as an article row.
    companion object {
        private const val VIEW_TYPE_LOAD_MORE = 1
        private const val VIEW_TYPE_CAMPING_LIST = 5
        private const val VIEW_TYPE_CAMPING_GRID = 6
        private const val VIEW_TYPE_ROUTE = 7
    }

    override fun getItemViewType(position: Int): Int {
        return presenter.onGetItemType(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindItem(holder, position)
    }

    override fun getItemCount(): Int {
        return presenter.onGetItemCount()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // List and grid camping types share one layout and holder class. The load-more row uses
        // the plain base holder, which has no item-specific setters.
        val holder = when (viewType) {
            VIEW_TYPE_CAMPING_LIST, VIEW_TYPE_CAMPING_GRID -> CampingViewHolder(parent.inflate(R.layout.item_camping_place))
            VIEW_TYPE_ROUTE -> RouteViewHolder(parent.inflate(R.layout.item_route))
            VIEW_TYPE_LOAD_MORE -> ViewHolder(parent.inflate(R.layout.item_load_more))
            else -> ArticleViewHolder(parent.inflate(R.layout.item_article))
        }
        // The callback given to listen sends the clicked position and type on to
        // presenter.onItemClick. The holder that listen returns is what the adapter hands back.
        return holder.listen { position, type ->
            presenter.onItemClick(
                position,
                type
            )
        }
    }

    inner class ArticleViewHolder(view: View) : ViewHolder(view), SearchResultMvp.ArticleItem {
        override fun setCategory(type: String?) {
            itemView.text_article_details_category.text = type
        }

        /**
         * colorId is a color resource id, resolved with a null theme.
         */
        override fun setCategoryTextColor(colorId: Int) {
            itemView.text_article_details_category.setTextColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    colorId,
                    null
                )
            )
        }

        override fun setTitle(title: String?) {
            itemView.text_article_title.text = title
        }

        override fun setSubtitle(subtitle: String?) {
            // A null or empty subtitle hides the view so it takes no space. The else branch must
            // set VISIBLE again, because a recycled holder may still have it set to GONE from an
            // earlier row.
            if (subtitle.isNullOrEmpty()) {
                itemView.text_article_subtitle.visibility = View.GONE
            } else {
                itemView.text_article_subtitle.visibility = View.VISIBLE
                itemView.text_article_subtitle.text = subtitle
            }
        }

        override fun setPhoto(url: String?) {
            GlideApp.with(itemView)
                .load(url)
                .into(itemView.image_article)
        }

        override fun setBottomGradient(gradientId: Int) {
            itemView.image_article_bottom.setImageResource(gradientId)
        }

        override fun setTimestamp(date: String) {
            itemView.text_article_timestamp.text = date
        }
    }

    inner class CampingViewHolder(view: View) : ViewHolder(view), SearchResultMvp.CampingItem {
        /**
         * The icon variant centers the drawable on a dark background. The URL variant undoes both
         * settings, because the same ImageView is reused for other rows.
         */
        override fun setPhoto(imageId: Int) {
            itemView.image_camping.scaleType = ImageView.ScaleType.CENTER_INSIDE
            itemView.image_camping.setImageResource(imageId)
            itemView.image_camping.setBackgroundResource(R.color.primaryDark)
        }

        override fun setPhoto(url: String?) {
            itemView.image_camping.scaleType = ImageView.ScaleType.CENTER_CROP
            // A resource id of 0 removes the background set by the icon variant.
            itemView.image_camping.setBackgroundResource(0)
            GlideApp.with(itemView)
                .load(url)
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
            // The HTML description becomes styled text with outer whitespace trimmed. A null
            // description stays null, which clears the text.
            itemView.text_camping_description.text = description?.fromHtml()?.trim()
        }

        override fun setStars(count: Float) {
            itemView.rating_bar_camping.rating = count
        }
    }

    inner class RouteViewHolder(view: View) : ViewHolder(view), SearchResultMvp.RouteItem {
        override fun setPhoto(imageId: Int) {
            itemView.image_route.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // Clears any Glide request still tied to this view, so a photo for an earlier row that
            // finishes loading late cannot replace the icon.
            GlideApp.with(itemView).clear(itemView.image_route)
            itemView.image_route.setImageResource(imageId)
            itemView.image_route.setBackgroundResource(R.color.primaryDark)
        }

        override fun setPhoto(url: GlideUrl?) {
            itemView.image_route.scaleType = ImageView.ScaleType.CENTER_CROP
            itemView.image_route.setBackgroundResource(0)
            // With no URL, the view is cleared and filled with the primary color instead of
            // showing a photo.
            if (url == null) {
                GlideApp.with(itemView).clear(itemView.image_route)
                itemView.image_route.setImageResource(R.color.primary)
            } else {
                // asBitmap decodes the route image as a single bitmap, so it shows as a still
                // image.
                GlideApp.with(itemView)
                    .asBitmap()
                    .load(url)
                    .into(itemView.image_route)
            }
        }

        /**
         * Behaves like the base ViewHolder.setLiked: the count text sits beside a drawable on its
         * left, and 0 on the other three sides means no drawable there.
         */
        override fun setLiked(count: String, leftDrawableId: Int) {
            itemView.findViewById<TextViewCompat>(R.id.button_like).text = count
            itemView.findViewById<TextViewCompat>(R.id.button_like).setCompoundDrawablesWithIntrinsicBounds(
                leftDrawableId,
                0,
                0,
                0
            )
        }

        override fun setFavorited(iconId: Int) {
            itemView.findViewById<ImageView>(R.id.button_favorite).setImageResource(iconId)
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
         * The circle-cropped avatar shows the placeholder while loading and the same drawable if
         * the load fails.
         */
        override fun setAuthor(name: String?, url: String?) {
            itemView.text_author.text = name
            GlideApp.with(itemView)
                .load(url)
                .transform(CircleCrop())
                .placeholder(R.drawable.ic_avatar_placeholder)
                .error(R.drawable.ic_avatar_placeholder)
                .into(itemView.image_author)
        }

        override fun setDate(date: String?) {
            itemView.text_author_date.text = date
        }

        override fun hideDivider() {
            itemView.divider_routes.visibility = View.GONE
        }

        override fun hideHeader() {
            itemView.text_route_count.visibility = View.GONE
        }

        override fun hideAuthor() {
            itemView.layout_author_route.visibility = View.GONE
        }

        /**
         * Toggles the featured label and switches the card border between the accent rounded
         * background and transparent. When context is null, the border keeps whatever a previous
         * bind left.
         */
        override fun showFeaturedLabel(show: Boolean) {
            itemView.label_route_featured.show(show)
            context?.also {
                itemView.card_border.background = ContextCompat.getDrawable(
                    it,
                    if (show) R.drawable.background_accent_rounded else android.R.color.transparent
                )
            }
        }
    }

    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), SearchResultMvp.BaseItem {

        /**
         * Listeners are attached once, when the holder is created, not on each bind. They use a
         * safe call because findViewById returns null when the layout lacks the button.
         */
        init {
            // Not every item layout has like/favorite buttons
            itemView.findViewById<TextViewCompat>(R.id.button_like)?.setOnClickListener {
                // adapterPosition is read at tap time, so it is the row this holder is bound to
                // now. During removal it can be RecyclerView.NO_POSITION (-1), and that value is
                // passed on unchanged.
                presenter.onLikeToggle(adapterPosition)
            }
            itemView.findViewById<ImageView>(R.id.button_favorite)?.setOnClickListener {
                presenter.onFavoriteToggle(adapterPosition)
            }
        }

        override fun setup(width: Int) {
            // Replaces the item's layout params with a fixed pixel width chosen by the presenter.
            // Height wraps the content.
            itemView.layoutParams = ConstraintLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        /**
         * count becomes the like button's text, with leftDrawableId as its only compound drawable.
         */
        override fun setLiked(count: String, leftDrawableId: Int) {
            itemView.findViewById<TextViewCompat>(R.id.button_like).text = count
            itemView.findViewById<TextViewCompat>(R.id.button_like).setCompoundDrawablesWithIntrinsicBounds(
                leftDrawableId,
                0,
                0,
                0
            )
        }

        override fun setFavorited(iconId: Int) {
            itemView.findViewById<ImageView>(R.id.button_favorite).setImageResource(iconId)
        }
    }

    private fun ViewGroup.inflate(@LayoutRes layoutId: Int): View {
        // Here, context resolves to the parent ViewGroup's context, because the extension receiver
        // takes precedence over the adapter's nullable field. Passing the parent with attachToRoot
        // false applies the item XML's layout params, and the RecyclerView attaches the view
        // itself.
        return LayoutInflater.from(context).inflate(layoutId, this, false)
    }
}
