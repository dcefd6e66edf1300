/*
 * Binds rows for an endlessly loading camping list. View type 0 builds a title header and any
 * other type builds a place card, both with the same ViewHolder. Each holder is a
 * CampingPlacesMvp.Item, so the presenter pushes the header count, photo, likes, favourite icon,
 * texts and stars into it. Like and favourite taps are reported back with the holder's adapter
 * position.
 */
package com.welsalor.freeontour.main.places.camping

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseInfiniteRecyclerAdapter
import com.welsalor.freeontour.base.BaseLoadMoreItem
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.inflateChild
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat
import kotlinx.android.synthetic.main.item_camping_place.view.*

class CampingPlacesAdapter(
    private val presenter: CampingPlacesMvp.Presenter,
    private val context: Context?
) : BaseInfiniteRecyclerAdapter<CampingPlacesMvp.Item, BaseLoadMoreItem, CampingPlacesMvp.Presenter>(presenter) {

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Header rows lack the like and favourite buttons, so the findViewById lookups in init
        // return null and no listener is attached there.
        return if (viewType == 0) ViewHolder(parent.inflateChild(R.layout.item_title))
        else ViewHolder(parent.inflateChild(R.layout.item_camping_place))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), CampingPlacesMvp.Item {

        init {
            itemView.findViewById<TextViewCompat>(R.id.button_like)?.setOnClickListener {
                // The position is read at tap time, so it stays correct after rows move.
                presenter.onLikeToggle(adapterPosition, false)
            }
            itemView.findViewById<ImageView>(R.id.button_favorite)?.setOnClickListener {
                presenter.onFavoriteToggle(adapterPosition)
            }
        }

        override fun setHeaderText(amount: Int) {
            // For amount 12 this shows "12 " followed by the tab_camping_place string.
            itemView.findViewById<TextViewCompat>(R.id.text_item_title)?.text =
                "$amount ${context?.getString(R.string.tab_camping_place)}"
        }

        override fun setPhoto(resId: Int) {
            // Holders are reused, so each photo setter resets scale type and background. Resource
            // icons are centred on primaryDark; URL photos crop to fill with no background.
            itemView.image_camping.scaleType = ImageView.ScaleType.CENTER_INSIDE
            itemView.image_camping.setImageResource(resId)
            itemView.image_camping.setBackgroundResource(R.color.primaryDark)
        }

        override fun setPhoto(url: String?) {
            itemView.image_camping.scaleType = ImageView.ScaleType.CENTER_CROP
            itemView.image_camping.setBackgroundResource(0)
            // Glide binds the request to the row view, and loading into the same ImageView
            // replaces any earlier load on a recycled row.
            GlideApp.with(itemView)
                .load(url)
                .into(itemView.image_camping)
        }

        override fun setLiked(count: String?, iconRes: Int) {
            itemView.button_like.text = count
            // The icon is drawn to the left of the count; zeros leave the other sides empty.
            itemView.button_like.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        }

        override fun setFavorited(resId: Int) =
            itemView.button_favorite.setImageResource(resId)

        override fun setLocation(location: String?) {
            itemView.text_camping_location.text = location
        }

        override fun setTitle(title: String?) {
            itemView.text_camping_title.text = title
        }

        override fun setIsPartner(isPartner: Boolean) {
            itemView.button_partner.show(isPartner)
        }

        override fun setDescription(description: String?) {
            // HTML is rendered, then trimmed of the trailing blank lines paragraphs leave; a null
            // description clears the text.
            itemView.text_camping_description.text = description?.fromHtml()?.trim()
        }

        override fun setBadgeText(isPartner: Boolean) {
            // The text is set on every bind, but only partners show the badge.
            itemView.text_camping_badge.text = itemView.context.getText(R.string.freeontour_partner)
            itemView.text_camping_badge.show(isPartner)
        }

        override fun setStars(count: Float) {
            itemView.rating_bar_camping.rating = count
        }
    }
}
