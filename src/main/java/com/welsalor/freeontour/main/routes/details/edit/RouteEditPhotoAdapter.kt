/*
 * Displays a waypoint's photos as a nested horizontal list inside one route row. Each cell hides
 * its remove button, shows a spinner and loads the photo's medium URL with Glide. The spinner is
 * hidden when the load succeeds or fails. Clicks go to the sub-presenter along with itemPosition,
 * the parent row's index, so the presenter can tell which waypoint's photo was tapped.
 */
package com.welsalor.freeontour.main.routes.details.edit

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.network.model.ApiPhoto

class RouteEditPhotoAdapter(private val presenter: RouteEditMvp.SubPresenter,
                            private val itemPosition: Int,
                            private val photos: List<ApiPhoto>)
    : RecyclerView.Adapter<RouteEditPhotoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_waypoint_photo, parent, false)
        // The listen extension supplies the tapped cell's position and view type, which are passed
        // on together with the parent row index.
        return ViewHolder(view).listen { position, type ->
            presenter.onSubItemClick(itemPosition, position, type)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val photo = photos[position]

        // This list only views photos, so the remove control is always hidden.
        holder.itemView.findViewById<ImageView>(R.id.image_waypoint_remove).show(false)

        holder.itemView.findViewById<ProgressBar>(R.id.waypoint_progress_bar).show(true)

        GlideApp.with(holder.itemView)
                .load(photo.urls?.medium)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                              isFirstResource: Boolean): Boolean {
                        holder.itemView.findViewById<ProgressBar>(R.id.waypoint_progress_bar).show(false)
                        // Returning false lets Glide go on to handle the target as usual; the
                        // listener only hides the spinner.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any?,
                                                 target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        holder.itemView.findViewById<ProgressBar>(R.id.waypoint_progress_bar).show(false)
                        return false
                    }
                }).into(holder.itemView.findViewById<ImageView>(R.id.image_waypoint))
    }

    /**
     * The photo list is fixed when the adapter is built; a new list needs a new adapter.
     */
    override fun getItemCount() = photos.size

    class ViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView)
}
