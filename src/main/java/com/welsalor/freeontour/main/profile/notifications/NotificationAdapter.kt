/*
 * Builds notification rows for an infinite-scrolling RecyclerView whose data and paging come from
 * the presenter handed to the base adapter. Each row's view holder implements
 * NotificationMvp.Item, so the presenter fills a row by calling its setters instead of the adapter
 * reading data itself. The view type picks one of two layouts, and the type string decides which
 * icon a row shows.
 */
package com.welsalor.freeontour.main.profile.notifications

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseInfiniteRecyclerAdapter
import com.welsalor.freeontour.base.BaseViewHolder
import com.welsalor.freeontour.extensions.inflateChild
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat

class NotificationAdapter(presenter: NotificationMvp.Presenter,
                          private val context: Context?
) : BaseInfiniteRecyclerAdapter<NotificationMvp.Item, BaseViewHolder, NotificationMvp.Presenter>(presenter) {

    /**
     * View type 3 inflates the like/favorite layout, and every other view type gets the standard
     * notification layout, so each layout must contain the IDs the setters below look up.
     */
    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 3) ViewHolder(parent.inflateChild(R.layout.item_notification_like_favorite))
            else ViewHolder(parent.inflateChild(R.layout.item_notification))

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), NotificationMvp.Item {

        override fun setAuthor(displayName: String?, url: String?) {
            // Views are found by ID on every setter call rather than cached in the holder.
            itemView.findViewById<TextViewCompat>(R.id.text_author).text = displayName
            // The avatar is cropped to a circle, and the same placeholder drawable shows while
            // loading and when the load fails.
            GlideApp.with(itemView.context)
                    .load(url)
                    .transform(CircleCrop())
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .error(R.drawable.ic_avatar_placeholder)
                    .into(itemView.findViewById<ImageView>(R.id.image_author))
        }

        override fun setSubText(subText: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_author_date).text = subText
        }

        override fun setContent(content: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_comment_content).text = content
        }

        override fun setType(type: String?) {
            // Without a context no drawable can be resolved, so the call does nothing, and it also
            // does nothing for a null type.
            if (context == null || type == null) return
            // Only these two exact strings change the icon, and any other type leaves the
            // ImageView as it was.
            when (type) {
                "LikeNotification" ->
                    itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_red))
                "FavoriteNotification" ->
                    itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_yellow))
            }
        }

    }
}
