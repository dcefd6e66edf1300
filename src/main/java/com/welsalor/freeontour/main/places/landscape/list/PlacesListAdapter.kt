/*
 * Shows the presenter's places list as RecyclerView rows, with every row built from the same item
 * layout. The adapter keeps no data of its own. It asks the presenter for the row count, view type
 * and binding. Each ViewHolder acts as the presenter's Item, so the presenter pushes the photo,
 * location, title and stars into the row's views. Row clicks go back to the presenter through
 * listen.
 */
package com.welsalor.freeontour.main.places.landscape.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat

class PlacesListAdapter(private val presenter: PlacesListMvp.Presenter) :
        RecyclerView.Adapter<PlacesListAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), PlacesListMvp.Item {

        override fun setTitleText(text: String) {
            // Both the lookup and the assignment are null-safe, so a layout without
            // text_item_title ignores the text rather than throwing.
            itemView.findViewById<TextViewCompat?>(R.id.text_item_title)?.text = text
        }

        override fun setPhoto(url: String) {
            // Glide loads the URL asynchronously into the row's image, tied to the lifecycle of
            // itemView; the presenter passes an empty string when a place has no photo.
            GlideApp.with(itemView)
                    .load(url)
                    .into(itemView.findViewById<ImageView>(R.id.image_place_search))
        }

        override fun setLocation(location: String) {
            itemView
                    .findViewById<TextViewCompat>(R.id.text_place_search_location)
                    .text = location
        }

        override fun setTitle(title: String) {
            itemView
                    .findViewById<TextViewCompat>(R.id.text_place_search_title)
                    .text = title
        }

        /**
         * The value is set as the rating unchanged: a camping's ratingAvgOverall or a pitch's
         * ratingGeneral.
         */
        override fun setStars(count: Float) {
            itemView
                    .findViewById<RatingBar>(R.id.rating_bar_place_search)
                    .rating = count
        }
    }

    /**
     * The presenter reads its active list at this position and calls the Item setters on the
     * holder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent supplies layout params, but the view is not attached here, because
        // RecyclerView attaches rows itself.
        val view = parent
                .inflate(R.layout.item_camping_place_search)
        // Each holder forwards the position and view type that listen reports to the presenter, which
        // resolves the clicked row itself.
        return ViewHolder(view).listen { position, itemType ->
            presenter.onItemClick(position, itemType)
        }
    }

    override fun getItemCount() = presenter.onGetItemCount()

    /**
     * The presenter returns 2 for every position, so all rows share one view type and one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return presenter.onGetItemType(position)
    }

    /**
     * attachToRoot is false so that the inflated row can be handed to the holder unattached.
     */
    private fun ViewGroup.inflate(@LayoutRes id: Int): View {
        return LayoutInflater.from(context).inflate(id, this, false)
    }
}
