/*
 * Shows the favorites list as a RecyclerView that mixes article, camping-place and route cards,
 * while the presenter holds all the data and decisions. The presenter supplies the item count and
 * view type for each position. On binding, the adapter hands it the holder, and the presenter
 * calls back into the matching FavoritesMvp item interface to fill in titles, photos, likes and
 * labels. Taps on a card, its like button or its favorite button go back to the presenter with the
 * holder's position. The context may be null and is used only to draw the featured-route border.
 */
package com.welsalor.freeontour.main.profile.favorites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat

class FavoritesAdapter(
    private val presenter: FavoritesMvp.Presenter,
    private val context: Context?
) : RecyclerView.Adapter<FavoritesAdapter.ViewHolder>() {

    /**
     * No data lives here: the holder itself goes to the presenter, which casts or dispatches it to
     * the item interface that fits the position and calls its setters.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindItem(holder, position)
    }

    /**
     * These numbers must match what presenter.onGetItemType returns; for example, 3 gives a
     * camping card, and any unlisted value such as 0 or 1 falls through to the article layout.
     * listen attaches the whole-card click, which reports the position and this view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // 2 and 3 are camping places, 4 is a route, anything else an article
        return when (viewType) {
            2,
            3 -> CampingViewHolder(
                inflate(R.layout.item_camping_place, parent)
            )
            4 -> RouteViewHolder(
                inflate(R.layout.item_route, parent)
            )
            else -> ArticleViewHolder(
                inflate(R.layout.item_article, parent)
            )
        }.listen { position, type ->
            presenter.onItemClick(position, type)
        }
    }

    override fun getItemCount(): Int {
        return presenter.onGetItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return presenter.onGetItemType(position)
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself; the parent is passed only
     * so the layout's root layout params are inflated correctly.
     */
    private fun inflate(resource: Int, parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(resource, parent, false)
    }

    /**
     * Open and inner so the three card holders can share the like/favorite wiring and reach the
     * adapter's presenter and context.
     */
    open inner class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view), FavoritesMvp.BaseItem {

        /**
         * The ?. lookups let layouts without these buttons simply get no listener; adapterPosition
         * is read when the click happens, so it follows the holder's current place after items
         * move.
         */
        init {
            itemView.findViewById<TextViewCompat>(R.id.button_like)?.apply {
                setOnClickListener {
                    presenter.onLikeToggle(adapterPosition)
                }
            }

            itemView.findViewById<ImageView>(R.id.button_favorite)?.apply {
                setOnClickListener {
                    presenter.onFavoriteToggle(adapterPosition)
                }
            }
        }

        /**
         * Swaps in new layout params with the given fixed width and content height, so the
         * presenter controls how wide each card is.
         */
        override fun setup(width: Int) {
            itemView.layoutParams =
                ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        }

        /**
         * Unlike init, no null check here, so a layout bound through this method must contain
         * button_like. The icon goes on the left side, and the zeros leave the other sides empty.
         */
        override fun setLiked(count: String, iconId: Int) {
            itemView.findViewById<TextViewCompat>(R.id.button_like).text = count
            itemView.findViewById<TextViewCompat>(R.id.button_like)
                .setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
        }

        override fun setFavorited(iconId: Int) {
            itemView.findViewById<ImageView>(R.id.button_favorite).setImageResource(iconId)
        }
    }

    inner class ArticleViewHolder(
        view: View
    ) : ViewHolder(view), FavoritesMvp.ArticleItem {

        override fun setBottomGradient(gradientId: Int) {
            itemView.findViewById<ImageView>(R.id.image_article_bottom).setImageResource(gradientId)
        }

        /**
         * GONE rather than INVISIBLE, so the hidden subtitle and timestamp give up their space in
         * the card.
         */
        override fun hideSubtitleAndTimestamp() {
            itemView.findViewById<TextViewCompat>(R.id.text_article_subtitle).visibility = View.GONE
            itemView.findViewById<TextViewCompat>(R.id.text_article_timestamp).visibility = View.GONE
        }

        override fun setCategory(type: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_article_details_category).text = type
        }

        /**
         * colorId is a color resource id, resolved with a null theme, not a ready color value.
         */
        override fun setCategoryTextColor(colorId: Int) {
            itemView.findViewById<TextViewCompat>(R.id.text_article_details_category).setTextColor(
                ResourcesCompat.getColor(itemView.resources, colorId, null)
            )
        }

        override fun setPhoto(url: String?) {
            GlideApp.with(itemView)
                .load(url)
                .into(itemView.findViewById(R.id.image_article))
        }

        override fun setTitle(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_article_title).text = title
        }
    }

    inner class CampingViewHolder(
        view: View
    ) : ViewHolder(view), FavoritesMvp.CampingItem {

        /**
         * The overload taking a resource id shows local art centered on a dark fill. Clearing
         * Glide first cancels any pending URL load from an earlier binding of this recycled
         * holder, which could otherwise finish later and replace the drawable.
         */
        override fun setPhoto(photoId: Int) {
            itemView.findViewById<ImageView>(R.id.image_camping).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
            GlideApp.with(itemView).clear(itemView.findViewById<ImageView>(R.id.image_camping))
            itemView.findViewById<ImageView>(R.id.image_camping).setImageResource(photoId)
            itemView.findViewById<ImageView>(R.id.image_camping)
                .setBackgroundResource(R.color.primaryDark)
        }

        /**
         * Removing the background (0) drops the dark fill left by the resource overload; center
         * crop is set on both the view and the Glide request.
         */
        override fun setPhoto(url: String?) {
            itemView.findViewById<ImageView>(R.id.image_camping).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            itemView.findViewById<ImageView>(R.id.image_camping).setBackgroundResource(0)
            GlideApp.with(itemView)
                .load(url)
                .centerCrop()
                .into(itemView.findViewById(R.id.image_camping))
        }

        override fun setLocation(location: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_camping_location).text = location
        }

        override fun setTitle(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_camping_title).text = title
        }

        override fun setDescription(description: String?) {
            // Converts the description from HTML and trims whitespace around it; a null
            // description stays null, which leaves the text empty.
            itemView.findViewById<TextViewCompat>(R.id.text_camping_description).text =
                description?.fromHtml()?.trim()
        }
    }

    inner class RouteViewHolder(
        view: View
    ) : ViewHolder(view), FavoritesMvp.RouteItem {

        override fun setDetails(distance: String, days: String, waypoints: String) {
            itemView.findViewById<TextViewCompat>(R.id.text_route_distance).text = distance
            itemView.findViewById<TextViewCompat>(R.id.text_route_days).text = days
            itemView.findViewById<TextViewCompat>(R.id.text_route_waypoints).text = waypoints
        }

        override fun setTitle(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_route_title).text = title
        }

        override fun hideDescription() {
            itemView.findViewById<TextViewCompat>(R.id.text_route_description).visibility = View.GONE
        }

        override fun hideHeader() {
            itemView.findViewById<TextViewCompat>(R.id.text_route_count).visibility = View.GONE
        }

        override fun hideDivider() {
            itemView.findViewById<View>(R.id.divider_routes).visibility = View.GONE
        }

        override fun hideAuthor() {
            itemView.findViewById<View>(R.id.layout_author_route).visibility = View.GONE
        }

        override fun setLiked(count: String, iconId: Int) {
            itemView.findViewById<TextViewCompat>(R.id.button_like).text = count
            itemView.findViewById<TextViewCompat>(R.id.button_like)
                .setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
        }

        override fun setFavorited(iconId: Int) {
            itemView.findViewById<ImageView>(R.id.button_favorite).setImageResource(iconId)
        }

        override fun setPhoto(photoId: Int) {
            itemView.findViewById<ImageView>(R.id.image_route).also {
                it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
            GlideApp.with(itemView).clear(itemView.findViewById<ImageView>(R.id.image_route))
            itemView.findViewById<ImageView>(R.id.image_route).setImageResource(photoId)
            itemView.findViewById<ImageView>(R.id.image_route)
                .setBackgroundResource(R.color.primaryDark)
        }

        /**
         * The GlideUrl form allows a request with headers. Clearing comes first so that, when url
         * is null, a late-finishing earlier load cannot overwrite the plain primary-color fill.
         * asBitmap decodes the image as a single still bitmap.
         */
        override fun setPhoto(url: GlideUrl?) {
            itemView.findViewById<ImageView>(R.id.image_route).scaleType = ImageView.ScaleType.CENTER_CROP
            itemView.findViewById<ImageView>(R.id.image_route).setBackgroundResource(0)
            GlideApp.with(itemView).clear(itemView.findViewById<ImageView>(R.id.image_route))

            if (url == null) {
                itemView.findViewById<ImageView>(R.id.image_route).setImageResource(R.color.primary)
            } else {
                GlideApp.with(itemView)
                    .asBitmap()
                    .load(url)
                    .into(itemView.findViewById(R.id.image_route))
            }
        }

        /**
         * show toggles the label's visibility. The card border becomes the accent rounded drawable
         * when featured and transparent otherwise; with a null context, the border is left as it
         * was.
         */
        override fun showFeaturedLabel(show: Boolean) {
            itemView.findViewById<TextViewCompat>(R.id.label_route_featured).show(show)

            context?.apply {
                itemView.findViewById<View>(R.id.card_border).background = ContextCompat.getDrawable(
                    this,
                    if (show) R.drawable.background_accent_rounded else android.R.color.transparent
                )
            }
        }
    }
}
