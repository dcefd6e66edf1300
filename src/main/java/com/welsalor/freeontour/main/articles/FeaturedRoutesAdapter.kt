/*
 * Shows the routes of one category in a RecyclerView. The item count, the binding and the clicks
 * all go to a shared presenter, keyed by `category`. During binding, the presenter calls back into
 * each `ViewHolder` through the `ArticlesMvp.Route` setters, which fill the `item_route_home`
 * views. The like and favorite listeners are attached once per holder. At click time they check
 * authorisation, then either toggle the route at the holder's current position or open the
 * onboarding carousel.
 */
package com.welsalor.freeontour.main.articles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.visible
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat

/**
 * `category` is passed on every presenter call, so several adapters can share one presenter and
 * each still reach its own list.
 */
class FeaturedRoutesAdapter(
    private val presenter: ArticlesMvp.SubPresenter,
    val category: String,
    private val context: Context?
) : RecyclerView.Adapter<FeaturedRoutesAdapter.ViewHolder>() {

    /**
     * `attachToRoot` is false because RecyclerView attaches the item view itself; passing `parent`
     * still lets the layout params resolve.
     */
    private fun inflate(layout: Int, parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(layout, parent, false)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The adapter holds no data of its own. The presenter reads its list for `category` at
        // `position` and pushes values into the holder through the `Route` methods below.
        presenter.onBindSubItem(category, holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = inflate(R.layout.item_route_home, parent)
        // The position and type that `listen` reports are forwarded together with this adapter's
        // category.
        return ViewHolder(inflate).listen { pos, type ->
            presenter.onSubItemClick(category, pos, type)
        }
    }

    override fun getItemCount(): Int {
        return presenter.onGetItemSubCount(category)
    }

    /**
     * Inner, so the holder can reach the adapter's `presenter` and `context`.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), ArticlesMvp.Route {
        init {
            itemView.findViewById<TextViewCompat>(R.id.button_like).setOnClickListener {
                // The listener is created once but the holder is reused for other rows, so it
                // reads `adapterPosition` at click time instead of capturing a position.
                if (presenter.isAuthorisedToLikeAndFavorite()) {
                    presenter.onRouteLikeToggle(adapterPosition)
                } else presenter.showOnboardingCarousel()
            }

            itemView.findViewById<ImageView>(R.id.button_favorite).setOnClickListener {
                if (presenter.isAuthorisedToLikeAndFavorite()) {
                    presenter.onRouteFavoriteToggle(adapterPosition)
                } else presenter.showOnboardingCarousel()
            }
        }

        override fun hideDivider() {
            itemView.findViewById<View>(R.id.divider_routes).visible(false)
        }

        override fun setPhoto(url: String?) {
            GlideApp.with(itemView)
                .asBitmap()
                .load(url).into(itemView.findViewById<ImageView>(R.id.image_route))
        }

        override fun hideHeader() {
            itemView.findViewById<TextViewCompat>(R.id.text_route_count).show(false)
        }

        override fun setPhoto(photo: Int) {
            // The resource variant centres the image inside a `primaryDark` background; the URL
            // variant undoes both, since a recycled holder may have gone through this path before.
            itemView.findViewById<ImageView>(R.id.image_route).scaleType =
                ImageView.ScaleType.CENTER_INSIDE
            itemView.findViewById<ImageView>(R.id.image_route)
                .setImageResource(photo)
            itemView.findViewById<ImageView>(R.id.image_route)
                .setBackgroundResource(R.color.primaryDark)
        }

        override fun setPhoto(url: GlideUrl?, fallbackUrl: String?) {
            itemView.findViewById<ImageView>(R.id.image_route).scaleType =
                ImageView.ScaleType.CENTER_CROP
            // Clears any background left by the resource variant of `setPhoto`.
            itemView.findViewById<ImageView>(R.id.image_route).setBackgroundResource(0)
            // With no URL, any pending Glide request for this view is cleared first, so an older
            // load can't land in the recycled view later; the view then shows the plain colour.
            if (url == null) {
                GlideApp.with(itemView).clear(itemView.findViewById<ImageView>(R.id.image_route))
                itemView.findViewById<ImageView>(R.id.image_route).setImageResource(R.color.primaryDark)
            } else
                GlideApp.with(itemView)
                    .asBitmap()
                    .load(url)
                    .error(GlideApp.with(itemView).asBitmap().load(fallbackUrl))
                    .into(itemView.findViewById<ImageView>(R.id.image_route))
        }

        override fun setLiked(count: String, drawable: Int) {
            itemView.findViewById<TextViewCompat>(R.id.button_like).text = count
            itemView.findViewById<TextViewCompat>(R.id.button_like)
                .setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        }

        override fun setFavorited(drawable: Int) {
            itemView.findViewById<ImageView>(R.id.button_favorite)
                .setImageResource(drawable)
        }

        override fun setDetails(distance: Double?, days: String, waypointCount: String) {
            // A null `distance` passes "..." to the format in place of a number. If `context` is
            // null, this text and the two below are set to null.
            itemView.findViewById<TextViewCompat>(R.id.text_route_distance).text =
                context?.getString(
                    R.string.format_distance,
                    distance ?: "..."
                )
            itemView.findViewById<TextViewCompat>(R.id.text_route_days).text =
                context?.getString(
                    R.string.format_days,
                    days
                )

            itemView.findViewById<TextViewCompat>(R.id.text_route_waypoints).text =
                context?.getString(
                    R.string.format_waypoints,
                    waypointCount
                )
        }

        override fun setTitle(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_route_title).text = title
        }

        override fun setDescription(description: String?) {
            // HTML is converted to styled text and trimmed; a null description leaves the view
            // with null text.
            itemView.findViewById<TextViewCompat>(R.id.text_route_description).text =
                description?.fromHtml()?.trim()
        }

        override fun showAuthor(show: Boolean) {
            itemView.findViewById<View>(R.id.layout_author_route).show(show)
        }

        override fun setAuthor(name: String?, url: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_author).text = name
            // The avatar is cropped to a circle, and the placeholder drawable shows while loading
            // and again if the load fails.
            GlideApp.with(itemView)
                .load(url)
                .transform(CircleCrop())
                .placeholder(R.drawable.ic_avatar_placeholder)
                .error(R.drawable.ic_avatar_placeholder)
                .into(itemView.findViewById<ImageView>(R.id.image_author))
        }

        override fun setDate(date: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_author_date).text = date
        }

        override fun showFeaturedLabel(show: Boolean) {
            itemView.findViewById<TextViewCompat>(R.id.label_route_featured).show(show)
            // A featured route gets the accent border, any other a transparent one; nothing
            // changes if the context is null.
            context?.let {
                itemView.findViewById<View>(R.id.card_border).background = ContextCompat.getDrawable(it,
                    if (show) R.drawable.background_accent_rounded else android.R.color.transparent)
            }
        }

        override fun showTranslatedLabel(show: Boolean) {
            // Unlike the other lookups, this one uses a safe call, so nothing happens when
            // `findViewById` returns null for this view.
            itemView.findViewById<TextViewCompat>(R.id.text_route_auto_translated)?.show(show)
        }
    }
}
