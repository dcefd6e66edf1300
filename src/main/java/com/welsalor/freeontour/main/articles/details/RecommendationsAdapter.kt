/*
 * Shows an article's recommended items in a RecyclerView, with one row layout per kind of item:
 * route, partner, camping place or article. The adapter keeps no item data; counts, view types,
 * binding and clicks all go to the presenter, keyed by the current category. Each view holder
 * implements a presenter sub-item interface, so during onBindSubItem the presenter pushes values
 * into the row through setters. Like and favorite taps are wired once per holder and checked
 * against the presenter's authorisation before toggling.
 */
package com.welsalor.freeontour.main.articles.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.RatingBar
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

/**
 * The context is nullable; the route's distance, days and waypoints text and the featured border
 * are only set when a context is present.
 */
class RecommendationsAdapter(
        private val presenter: ArticleDetailsMvp.SubPresenter,
        private val context: Context?
) : RecyclerView.Adapter<RecommendationsAdapter.ViewHolder>() {

    /**
     * Every presenter call passes this value, so the count, types and bound rows all describe this
     * category; setting it before the list is laid out keeps those calls consistent.
     */
    var category: String = ""

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindSubItem(category, holder, position)
    }

    /**
     * The view type comes from presenter.onGetSubItemType for the same category and position, and
     * each value picks a layout and holder class; any value not listed falls back to the article
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        79151657 -> inflate(R.layout.item_route, parent).let {
            RouteViewHolder(it)
        }
        871724200 -> inflate(R.layout.item_partner_compact, parent).let {
            PartnerViewHolder(it)
        }
        -2080630367 -> inflate(R.layout.item_camping_place, parent).let {
            CampingViewHolder(it)
        }
        // This value is handled exactly like the previous branch, with the same camping layout and
        // holder.
        77124384 -> inflate(R.layout.item_camping_place, parent).let {
            CampingViewHolder(it)
        }
        else -> inflate(R.layout.item_article, parent).let {
            ArticleViewHolder(it)
        }

    }.listen { position, type ->
        presenter.onSubItemClick(category, position, type)
    }

    override fun getItemViewType(position: Int): Int {
        return presenter.onGetSubItemType(category, position)
    }

    override fun getItemCount(): Int = presenter.onGetItemSubCount(category) 

    /**
     * Passing the parent with attachToRoot false lets the parent's layout params apply, while
     * leaving it to the RecyclerView to attach the row.
     */
    private fun inflate(@LayoutRes layoutId: Int, parent: ViewGroup): View {
        return LayoutInflater
                .from(parent.context)
                .inflate(layoutId, parent, false)
    }

    /**
     * Camping row; the description is parsed from HTML and trimmed before it is shown.
     */
    inner class CampingViewHolder(view: View) : ViewHolder(view), ArticleDetailsMvp.SubItemCamping {

        override fun setPhoto(photo: String?) {
            GlideApp
                    .with(itemView)
                    .load(photo)
                    .into(itemView.findViewById(R.id.image_camping))
        }

        override fun setLocation(location: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_camping_location).text = location
        }

        override fun setTitle(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_camping_title).text = title
        }

        override fun setDescription(description: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_camping_description).text = description?.fromHtml()?.trim()
        }

        override fun setStars(stars: Float) {
            itemView.findViewById<RatingBar>(R.id.rating_bar_camping).rating = stars
        }
    }

    inner class PartnerViewHolder(view: View) : ViewHolder(view), ArticleDetailsMvp.SubItemPartner {

        override fun setTitle(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_partner_name)?.text = title
        }

        /**
         * With no logo, the primary color resource is shown in place of an image.
         */
        override fun setLogo(logo: String?) {

            logo?.let {
                GlideApp
                        .with(itemView)
                        .load(logo)
                        .into(itemView.findViewById(R.id.image_partner_logo))
            } ?: itemView.run { findViewById<ImageView>(R.id.image_partner_logo).setImageResource(R.color.primary) }
        }

        override fun setDiscount(discount: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_partner_discount)?.text = discount
        }

        override fun setDiscountDescription(description: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_partner_description)?.text = description?.fromHtml()
        }

    }

    inner class RouteViewHolder(view: View) : ViewHolder(view), ArticleDetailsMvp.SubItemRoute {

        /**
         * A non-null photo is loaded as a bitmap from a GlideUrl. When it is null, any pending
         * load for the recycled image view is cleared first, so an earlier request cannot replace
         * the primaryDark color set afterwards.
         */
        override fun setPhoto(photo: GlideUrl?) {
            photo?.let {
                val glide = GlideApp
                        .with(itemView)
                        .asBitmap()
                        .load(photo)
                glide.into(itemView.findViewById(R.id.image_route))
            } ?: itemView.run {
                GlideApp.with(itemView).clear(findViewById<ImageView>(R.id.image_route))
                findViewById<ImageView>(R.id.image_route).setImageResource(R.color.primaryDark)
            }
        }

        override fun setDetails(distance: Double?, days: String, waypoints: String) {
            // A null distance is formatted as "..."; the days and waypoints arrive as strings
            // already.
            itemView.findViewById<TextViewCompat>(R.id.text_route_distance).text = context?.getString(R.string.format_distance, distance ?: "...")
            itemView.findViewById<TextViewCompat>(R.id.text_route_days).text = context?.getString(R.string.format_days, days)
            itemView.findViewById<TextViewCompat>(R.id.text_route_waypoints).text = context?.getString(R.string.format_waypoints, waypoints)
        }

        override fun setTitle(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_route_title).text = title
        }

        override fun setDescription(description: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_route_description).text = description?.fromHtml()?.trim()
        }

        override fun showAuthor(isShown: Boolean) {
            itemView.findViewById<View>(R.id.layout_author_route).show(isShown)
        }

        /**
         * The avatar is cropped to a circle, and the same placeholder drawable is shown both while
         * it loads and when loading fails.
         */
        override fun setAuthor(name: String?, avatar: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_author).text = name
            GlideApp
                    .with(itemView)
                    .load(avatar)
                    .transform(CircleCrop())
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .error(R.drawable.ic_avatar_placeholder)
                    .into(itemView.findViewById(R.id.image_author))
        }

        override fun setDate(date: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_author_date).text = date
        }

        override fun showFeaturedLabel(isShown: Boolean) {
            itemView.findViewById<TextViewCompat>(R.id.label_route_featured)?.show(isShown)
            // A featured route gets the accent border, any other a transparent one.
            context?.let {
                itemView.findViewById<View>(R.id.card_border).run {
                    // The border view gets a new background drawable on each bind, so a recycled
                    // row never keeps the accent from an earlier featured route.
                    background = ContextCompat.getDrawable(it, if (isShown) R.drawable.background_accent_rounded else android.R.color.transparent)
                }
            }
        }

        override fun showTranslatedLabel(isShown: Boolean) {
            itemView.findViewById<TextViewCompat>(R.id.text_route_auto_translated)?.show(isShown)
        }

        override fun setPhoto(photo: String?) {

        }

    }

    /**
     * Article row; the gradient and the category color arrive as resource ids, and the color id is
     * resolved against the row's own resources.
     */
    inner class ArticleViewHolder(view: View) : ViewHolder(view), ArticleDetailsMvp.SubItemArticle {

        override fun setPhoto(photo: String?) {
            GlideApp
                    .with(itemView)
                    .load(photo)
                    .into(itemView.findViewById(R.id.image_article))
        }

        override fun setBottomGradient(gradient: Int) {
            itemView.findViewById<ImageView>(R.id.image_article_bottom).setImageResource(gradient)
        }

        override fun setCategory(category: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_article_details_category).text = category
        }

        override fun setCategoryTextColor(category: Int) {
            itemView.findViewById<TextViewCompat>(R.id.text_article_details_category)
                    .setTextColor(ResourcesCompat.getColor(itemView.resources, category, null))
        }

        override fun setTitle(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_article_title).text = title
        }

        override fun setTimestamp(date: String) {
            itemView.findViewById<TextViewCompat>(R.id.text_article_timestamp).text = date
        }

    }

    /**
     * Base holder shared by every row type. Its buttons are looked up with safe calls, so layouts
     * without a like or favorite button still work.
     */
    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), ArticleDetailsMvp.BaseSubItem {

        init {
            // The position is read from adapterPosition at tap time rather than captured at bind
            // time, so it stays correct after the row is rebound to other data. An unauthorised
            // user gets the onboarding carousel instead of a toggle.
            itemView.findViewById<TextViewCompat>(R.id.button_like)?.setOnClickListener {
                if (presenter.isAuthorisedToLikeAndFavorite()) {
                    presenter.onLikeToggle(category, adapterPosition)
                } else {
                    presenter.showOnboardingCarousel()
                }
            }
            itemView.findViewById<ImageView>(R.id.button_favorite)?.setOnClickListener {
                if (presenter.isAuthorisedToLikeAndFavorite()) {
                    presenter.onFavoriteToggle(category, adapterPosition)
                } else {
                    presenter.showOnboardingCarousel()
                }
            }
        }

        /**
         * Replaces the inflated layout params: the width is the value the presenter supplies and
         * the height wraps the content.
         */
        override fun setup(listItemWidth: Int) {
            itemView.layoutParams = ConstraintLayout.LayoutParams(listItemWidth, WRAP_CONTENT)
        }

        /**
         * Unlike the init block, this lookup is not null-safe, so it should only be called for
         * layouts that contain button_like. The icon is drawn to the left of the text.
         */
        override fun setLiked(text: String, icon: Int) {
            itemView.findViewById<TextViewCompat>(R.id.button_like).text = text
            itemView.findViewById<TextViewCompat>(R.id.button_like).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        }

        /**
         * Only the favorite icon changes; unlike the like button, this one carries no text.
         */
        override fun setFavorited(icon: Int) {
            itemView.findViewById<ImageView>(R.id.button_favorite).setImageResource(icon)
        }

        override fun setPhoto(photo: String?) {

        }

        override fun setTitle(title: String?) {

        }
    }

}
