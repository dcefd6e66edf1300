/*
 * Binds the rows of a paged route list. The adapter inflates item_route into an inner ViewHolder
 * that implements RoutesListMvp.Item, and the presenter pushes each field (photo, likes, favorite,
 * details, author, labels) into the row through these setters. Clicks on the like, favorite and
 * edit buttons go to the presenter with the row's position. Like and favorite first check
 * presenter.isAuthorised() and otherwise open the onboarding carousel. The inner holder shares the
 * adapter's presenter and nullable context, and its image setters clear or replace the previous
 * Glide request because RecyclerView reuses holders.
 */
package com.welsalor.freeontour.main.routes.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseInfiniteRecyclerAdapter
import com.welsalor.freeontour.base.BaseViewHolder
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.inflateChild
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.visible
import com.welsalor.freeontour.glide.GlideApp
import kotlinx.android.synthetic.main.item_route.view.*

class RoutesListAdapter(
    val presenter: RoutesListMvp.Presenter,
    private val context: Context?
) : BaseInfiniteRecyclerAdapter<RoutesListMvp.Item, BaseViewHolder, RoutesListMvp.Presenter>(presenter) {

    // Every view type gets the same holder inflated from item_route, since viewType is ignored.
    override fun getItemViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent.inflateChild(R.layout.item_route))

    inner class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view), RoutesListMvp.Item {

        init {
            // button_like and button_favorite are reached with ?., so a layout without them simply
            // gets no listener, while button_route_edit is dereferenced directly.
            itemView.button_like?.setOnClickListener {
                if (presenter.isAuthorised()) {
                    // adapterPosition is read when the click happens rather than at bind time, so
                    // the presenter receives the row's current position.
                    presenter.onLikeToggle(adapterPosition)
                } else {
                    presenter.showOnboardingCarousel()
                }
            }
            itemView.button_favorite?.setOnClickListener {
                if (presenter.isAuthorised()) {
                    presenter.onFavoriteToggle(adapterPosition)
                } else {
                    presenter.showOnboardingCarousel()
                }
            }
            // Editing is forwarded without the authorisation check that like and favorite use.
            itemView.button_route_edit.setOnClickListener {
                presenter.onEditClickListener(adapterPosition)
            }
        }

        // A count of exactly 1 uses the singular nav_route string, and any other count, including
        // 0, uses nav_routes. For example, 3 becomes "3 " followed by the nav_routes text.
        override fun setHeaderText(amount: Int) {
            itemView.text_route_count?.let { textView ->
                textView.text = if (amount == 1) {
                    "$amount ${context?.getString(R.string.nav_route)}"
                } else {
                    "$amount ${context?.getString(R.string.nav_routes)}"
                }
            }
            itemView.text_route_count.show(true)
        }

        override fun hideHeader() {
            itemView.text_route_count.visible(false)
        }

        // A drawable resource is shown centred without cropping on a primaryDark background.
        // Clearing the Glide target first keeps a pending URL load from an earlier binding from
        // replacing this image.
        override fun setPhoto(resId: Int) {
            itemView.image_route.scaleType = ImageView.ScaleType.CENTER_INSIDE
            GlideApp.with(itemView).clear(itemView.image_route)
            itemView.image_route.setImageResource(resId)
            itemView.image_route.setBackgroundResource(R.color.primaryDark)
        }

        override fun setPhoto(url: GlideUrl?) {
            itemView.image_route.scaleType = ImageView.ScaleType.CENTER_CROP
            // The background colour set by the resource variant is removed, so a reused holder
            // does not keep it.
            itemView.image_route.setBackgroundResource(0)

            // Without a URL, any pending load is cancelled and the primaryDark colour itself
            // becomes the image.
            if (url == null) {
                GlideApp.with(itemView).clear(itemView.image_route)
                itemView.image_route.setImageResource(R.color.primaryDark)
            } else {
                GlideApp.with(itemView).asBitmap().load(url).into(itemView.image_route)
            }
        }

        override fun setLiked(count: String, iconRes: Int) {
            itemView.button_like.text = count
            itemView.button_like.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        }

        override fun setFavorited(resId: Int) {
            itemView.button_favorite.setImageResource(resId)
        }

        override fun setDetails(distance: Double?, days: String, waypointCount: String) {
            // A missing distance is formatted as the text "...", so format_distance receives
            // either the Double or that placeholder string.
            itemView.text_route_distance.text = context?.getString(R.string.format_distance, (distance ?: "..."))
            itemView.text_route_days.text = context?.getString(R.string.format_days, days)
            itemView.text_route_waypoints.text = context?.getString(R.string.format_waypoints, waypointCount)
        }

        override fun setTitle(title: String?) {
            itemView.text_route_title.text = title
        }

        override fun setDescription(description: String?) {
            // The description goes through fromHtml and is trimmed, and a null description clears
            // the text.
            itemView.text_route_description.text = description?.fromHtml()?.trim()
        }

        override fun showAuthor(shown: Boolean) {
            itemView.layout_author_route.show(shown)
        }

        override fun setAuthor(name: String?, url: String?) {
            itemView.text_author.text = name

            // The avatar is circle-cropped, and ic_avatar_placeholder shows both while loading and
            // when the load fails.
            GlideApp.with(itemView).load(url).transform(CircleCrop())
                .placeholder(R.drawable.ic_avatar_placeholder)
                .error(R.drawable.ic_avatar_placeholder)
                .into(itemView.image_author)
        }

        override fun setDate(date: String?) {
            itemView.text_author_date.text = date
        }

        override fun showEditButton() {
            itemView.button_route_edit.show(true)
        }

        override fun showTranslatedLabel(shown: Boolean) {
            itemView.text_route_auto_translated?.show(shown)
        }

        override fun hideDivider() {
            itemView.divider_routes.visible(false)
        }

        override fun showFeaturedLabel(shown: Boolean) {
            itemView.label_route_featured?.show(shown)

            // A featured route gets the accent border, any other a transparent one.
            context?.let {
                // With a null context the border drawable is left as it was.
                itemView.card_border.background = ContextCompat.getDrawable(it,
                    if (shown) R.drawable.background_accent_rounded else android.R.color.transparent)
            }
        }
    }
}
