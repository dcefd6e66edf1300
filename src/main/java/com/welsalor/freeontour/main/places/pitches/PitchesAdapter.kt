/*
 * Binds pitch search results into a RecyclerView built on the infinite-loading base adapter. Each
 * ViewHolder implements PitchesMvp.Item, so the presenter writes title, photo, rating, like and
 * favourite state straight into a row. View type 0 inflates a title row used for the result count,
 * and every other type inflates a place row. Like and favourite taps go to the presenter only for
 * authorised users; anyone else is shown the onboarding carousel.
 */
package com.welsalor.freeontour.main.places.pitches

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseInfiniteRecyclerAdapter
import com.welsalor.freeontour.base.BaseLoadMoreItem
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.inflateChild
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat

class PitchesAdapter(presenter: PitchesMvp.Presenter, private val context: Context?)
  : BaseInfiniteRecyclerAdapter<PitchesMvp.Item, BaseLoadMoreItem, PitchesMvp.Presenter>(presenter) {
  /**
   * Re-exposes the constructor presenter as a property so the inner ViewHolder can reach it.
   */
  val presenter = presenter

  inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), PitchesMvp.Item {

    /**
     * Listeners are set once per holder and read adapterPosition at tap time, so a recycled holder
     * reports its current row; the safe calls skip layouts without these buttons.
     */
    init {
      itemView.findViewById<TextViewCompat>(R.id.button_like)?.setOnClickListener {
        if (presenter.isAuthorised()) {
          presenter.onLikeToggle(adapterPosition, false)
        } else {
          presenter.showOnboardingCarousel()
        }
      }
      itemView.findViewById<ImageView>(R.id.button_favorite)?.setOnClickListener {
        if (presenter.isAuthorised()) {
          presenter.onFavoriteToggle(adapterPosition)
        } else {
          presenter.showOnboardingCarousel()
        }
      }
    }

    override fun setHeaderText(amount: Int) {
      // For amount 5 this gives "5 " followed by the place unit string.
      itemView.findViewById<TextViewCompat>(R.id.text_item_title)?.text = "$amount ${context?.getString(R.string.tab_unit_place)}"
    }

    override fun setPhoto(resId: Int) {
      // Resource images are centred uncropped over a dark background, acting as a placeholder.
      itemView.findViewById<ImageView>(R.id.image_camping).scaleType = ImageView.ScaleType.CENTER_INSIDE
      itemView.findViewById<ImageView>(R.id.image_camping).setImageResource(resId)
      itemView.findViewById<ImageView>(R.id.image_camping).setBackgroundResource(R.color.primaryDark)
    }

    override fun setPhoto(url: String?) {
      itemView.findViewById<ImageView>(R.id.image_camping).scaleType = ImageView.ScaleType.CENTER_CROP
      // Clears the placeholder background, so a recycled holder doesn't keep it behind the loaded
      // photo.
      itemView.findViewById<ImageView>(R.id.image_camping).setBackgroundResource(0)
      GlideApp.with(itemView)
        .load(url)
        .centerCrop()
        .into(itemView.findViewById(R.id.image_camping))
    }

    override fun setLiked(count: String?, resId: Int) {
      itemView.findViewById<TextViewCompat>(R.id.button_like).text = count
      // Puts the icon to the left of the like count.
      itemView.findViewById<TextViewCompat>(R.id.button_like).setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
    }

    override fun setFavorited(resId: Int) {
      itemView.findViewById<ImageView>(R.id.button_favorite).setImageResource(resId)
    }

    override fun setLocation(location: String?) {
      itemView.findViewById<TextViewCompat>(R.id.text_camping_location).text = location
    }

    override fun setTitle(title: String?) {
      itemView.findViewById<TextViewCompat>(R.id.text_camping_title).text = title
    }

    override fun setDescription(description: String?) {
      // The description is parsed as HTML and trimmed; a null description stays null.
      itemView.findViewById<TextViewCompat>(R.id.text_camping_description).text = description?.fromHtml()?.trim()
    }

    override fun setStars(count: Float) {
      itemView.findViewById<RatingBar>(R.id.rating_bar_camping).rating = count
    }
  }

  override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
    when (viewType) {
      0 -> ViewHolder(
        parent.inflateChild(R.layout.item_title)
      )
      else -> ViewHolder(
        parent.inflateChild(R.layout.item_camping_place)
      )
    }
}
