/*
 * Shows the waypoint's photos in a RecyclerView without keeping a list of its own. Item count,
 * binding and remove clicks are all forwarded to the presenter, which owns the photo list. Each
 * row loads its image with Glide and shows a progress bar until the load ends. The presenter can
 * also toggle that bar to mark an upload in progress.
 */
package com.welsalor.freeontour.main.routes.waypoint.add

import android.graphics.drawable.Drawable
import android.net.Uri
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
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.glide.GlideApp

class WaypointAddPhotoAdapter(private val presenter: WaypointAddMvp.Presenter) : RecyclerView.Adapter<WaypointAddPhotoAdapter.ViewHolder>() {
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), WaypointAddMvp.Item {
        init {
            // The remove icon reports the holder's current adapter position, which can be -1 once
            // the row is detached. The presenter ignores positions outside its list.
            itemView?.findViewById<ImageView>(R.id.image_waypoint_remove)?.setOnClickListener {
                presenter.onItemClick(adapterPosition, itemViewType)
            }
        }

        override fun setPhoto(url: Uri?) {
            if (url == null) {
                // Clearing the Glide request first stops a recycled row from later receiving an
                // image from an earlier load. The primary color then fills the empty slot.
                GlideApp.with(itemView).clear(itemView.findViewById<ImageView>(R.id.image_waypoint))
                itemView.findViewById<ImageView>(R.id.image_waypoint).setImageResource(R.color.primary)
            } else {
                val progressBar = itemView.findViewById<ProgressBar>(R.id.waypoint_progress_bar)
                progressBar.show(true)
                GlideApp.with(itemView)
                    .load(url)
                    .listener(object : RequestListener<Drawable> {
                        // Returning false from both callbacks lets Glide set the image or error
                        // drawable on the target as usual. The listener only hides the spinner.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            itemView.findViewById<ProgressBar>(R.id.waypoint_progress_bar).show(false)
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            itemView.findViewById<ProgressBar>(R.id.waypoint_progress_bar).show(false)
                            return false
                        }
                    })
                    .into(itemView.findViewById<ImageView>(R.id.image_waypoint))
            }
        }

        override fun showUploadingProgressBar(show: Boolean) {
            itemView.findViewById<ProgressBar>(R.id.waypoint_progress_bar).show(show)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = parent.inflate(R.layout.item_waypoint_photo)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = presenter.onGetItemCount()


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindItem(holder, position)
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView adds the row itself.
     */
    private fun ViewGroup.inflate(layoutId: Int) = LayoutInflater.from(context).inflate(layoutId, this, false)
}
