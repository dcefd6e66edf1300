/*
 * Shows the photos of one waypoint in a RecyclerView and leaves each decision to a
 * SubPhotoPresenter. The item count, the binding of each row and click handling are all asked of
 * the presenter, together with the adapter's fixed waypoint. The presenter binds a row by calling
 * setup and setPhoto on the ViewHolder. The ViewHolder then loads the image with Glide and shows a
 * progress bar until the request ends either way.
 */
package com.welsalor.freeontour.main.routes.details.map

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
import com.welsalor.freeontour.main.routes.details.map.RouteMapMvp.SubPhotoItem
import com.welsalor.freeontour.main.routes.details.map.RouteMapMvp.SubPhotoPresenter
import com.welsalor.freeontour.network.model.ApiWaypoint

class RoutePhotoAdapter(
    private val presenter: SubPhotoPresenter,
    private val waypoint: ApiWaypoint
) : RecyclerView.Adapter<RoutePhotoAdapter.ViewHolder>() {

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) =
        presenter.onBindSubItem(waypoint, viewHolder, position)

    /**
     * The inflated view is not attached to parent because RecyclerView adds holder views itself.
     * The listen extension reports a position and a type for each click, and these are passed on
     * with this adapter's waypoint.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val journalItem = inflate(R.layout.item_journal_photo_small, parent)
        return ViewHolder(journalItem).listen { position, type ->
            presenter.onSubItemClick(waypoint, position, type)
        }
    }

    /**
     * The count is asked of the presenter on each call, so it reflects whatever the presenter
     * holds for this waypoint at that moment.
     */
    override fun getItemCount(): Int = presenter.onGetItemSubCount(waypoint)

    private fun inflate(layoutId: Int, parent: ViewGroup) =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), SubPhotoItem {

        override fun setup(width: Int) {
            // Replaces the item's layout params with ConstraintLayout params of the given width
            // and wrap-content height, so the presenter decides each photo's width.
            itemView.layoutParams = ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        }

        override fun setPhoto(url: String?) {
            // The progress bar stays visible until Glide reports success or failure
            itemView.findViewById<ProgressBar>(R.id.progress_journal).show(true)
            GlideApp.with(itemView)
                .load(url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        itemView.findViewById<ProgressBar>(R.id.progress_journal).show(false)
                        // Returning false lets Glide continue its normal failure handling for the
                        // target instead of treating the failure as consumed here.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        itemView.findViewById<ProgressBar>(R.id.progress_journal).show(false)
                        // Returning false lets Glide set the drawable into the ImageView as usual;
                        // returning true would leave the image unset.
                        return false
                    }

                })
                .into(itemView.findViewById<ImageView>(R.id.image_journal))
        }
    }
}
