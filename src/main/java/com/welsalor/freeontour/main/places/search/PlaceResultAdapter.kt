/*
 * Shows the place search results by leaving every data decision to the presenter, which supplies
 * the item count, the view type of each position and the row content. The adapter itself only
 * inflates layouts and creates holders. Each ViewHolder implements PlaceResultMvp.Item, so the
 * presenter fills a row through its setters and never touches views directly.
 */
package com.welsalor.freeontour.main.places.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.glide.GlideApp
import kotlinx.android.synthetic.main.item_camping_place_search.view.*
import kotlinx.android.synthetic.main.item_title.view.*

class PlaceResultAdapter(private val presenter: PlaceResultMvp.Presenter)
    :RecyclerView.Adapter<PlaceResultAdapter.ViewHolder>(){

    // 0: title row, 1: load-more row, anything else: a place row
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Only place rows are passed to listen with presenter::onItemClick, so title and load-more
        // rows take no click handler.
        return when(viewType){
            0 -> ViewHolder(inflate(R.layout.item_title, parent))
            1 -> ViewHolder(inflate(R.layout.item_load_more, parent))
            else -> ViewHolder(inflate(R.layout.item_camping_place_search, parent)).listen(presenter::onItemClick)
        }
    }

    // The load-more row has nothing to bind
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(getItemViewType(position) != 1) presenter.onBindItem(holder, position)
    }

    override fun getItemCount(): Int = presenter.onGetItemCount()

    // The codes the presenter returns here must match the 0/1/other cases in onCreateViewHolder.
    override fun getItemViewType(position: Int): Int {
        return presenter.onGetItemType(position)
    }

    // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
    // still passed so the layout params resolve.
    private fun inflate(layout: Int, parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(layout, parent, false)
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view), PlaceResultMvp.Item{
        override fun setLocation(location: String?) {
            itemView.text_place_search_location.text = location
        }

        override fun setPhoto(url: String?) {
            GlideApp.with(itemView).load(url).into(itemView.image_place_search)
        }

        override fun setStars(count: Float) {
            itemView.rating_bar_place_search.rating = count
        }

        override fun setTitle(title: String?) {
            itemView.text_place_search_title.text = title
        }

        override fun setTitleText(text: String?) {
            // The `?.` skips the assignment when the holder's layout has no text_item_title, as on
            // place rows, which use the other setters.
            itemView.text_item_title?.text = text
        }

    }

}
