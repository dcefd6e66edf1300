/*
 * Shows one waypoint's photos in a nested RecyclerView and leaves every data decision to the
 * presenter. The count, each bind and each click go to the presenter along with the waypoint fixed
 * at construction. The presenter then calls back through SubPhotoItem to size each cell and load
 * its image with Glide.
 */
package com.welsalor.freeontour.main.routes.details.waypoint

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.network.model.ApiWaypoint

class WaypointPhotoAdapter(private val presenter: WaypointMvp.SubPhotoPresenter,
                           private val waypoint: ApiWaypoint)
                    : RecyclerView.Adapter<WaypointPhotoAdapter.ViewHolder>() {


    /**
     * Click handling is attached once per created holder, not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return inflate(R.layout.item_journal_photo_small, parent)
            .let(::ViewHolder)
            .listen { position, type ->
                presenter.onSubItemClick(waypoint, position, type)
            }
    }

    /**
     * The count is not cached, so it follows whatever the presenter derives from the waypoint at
     * the moment it is asked.
     */
    override fun getItemCount(): Int = presenter.onGetItemSubCount(waypoint)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindSubItem(waypoint, holder, position)
    }

    /**
     * Passing false for attachToRoot leaves attaching to RecyclerView while still using the parent
     * for layout params.
     */
    private fun inflate(layout: Int, parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view), WaypointMvp.SubPhotoItem {

        override fun setup(width: Int) {
            // -2 is WRAP_CONTENT, so the width is fixed and the height follows the content.
            itemView.layoutParams = ConstraintLayout.LayoutParams(width, -2)
        }

        override fun setPhoto(url: String?) {
            val progress = itemView.findViewById<ProgressBar>(R.id.progress_journal)
            progress.show(true)
            GlideApp.with(itemView)
                .load(url)
                .listener(object : RequestListener<Drawable> {
                    // Returning false keeps Glide's default handling, so the target still receives
                    // the image or the failure after the progress bar is hidden.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        progress.show(false)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        progress.show(false)
                        return false
                    }
                })
                .into(itemView.findViewById<ImageView>(R.id.image_journal))
        }

    }

}
