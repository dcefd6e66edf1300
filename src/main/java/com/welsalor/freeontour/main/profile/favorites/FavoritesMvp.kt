/*
 * Defines the contract between the favorites screen, its presenter and its list rows. The
 * presenter is also the adapter presenter for BaseItem rows. The toggle and update calls launch
 * coroutines and return their Job. BaseItem carries the like and favorite controls that every row
 * shares. The three subtypes add the fields each kind of favorite shows, and the presenter casts a
 * row to one of them according to the object at that position.
 */
package com.welsalor.freeontour.main.profile.favorites

import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import kotlinx.coroutines.Job

interface FavoritesMvp {

    interface Presenter : BasePresenter<View>, BaseAdapterPresenter<BaseItem> {

        /**
         * position indexes the presenter's current list, which shrinks when a favorite is removed.
         */
        fun onLikeToggle(position: Int): Job
        fun onFavoriteToggle(position: Int): Job

        /**
         * The id is nullable because it comes straight from a broadcast intent, and the
         * implementation does nothing when it is null.
         */
        fun updateArticle(id: Long?): Job?
        fun updateCamping(id: Long?): Job?
        fun updatePitch(id: Long?): Job?
        fun updateRoute(id: Long?): Job?
    }

    interface View : BaseView {
        fun setAdapter()
        fun showEmptyView(show: Boolean)

        fun notifyDataSetChanged()
        fun notifyItemChanged(position: Int)

        fun broadcastArticleChanged(id: Long)
        fun broadcastCampingChanged(id: Long)
        fun broadcastPitchChanged(id: Long)
        fun broadcastRouteChanged(id: Long)

        fun openArticle(id: Long, categoryBackground: Int)
        fun openCamping(id: Long, isCamping: Boolean)
        fun openRoute(id: Long)
    }

    interface BaseItem {
        fun setup(width: Int)
        /**
         * count is the like count already formatted as text, and id is the drawable resource for
         * the heart icon.
         */
        fun setLiked(count: String, id: Int)
        /**
         * id is the drawable resource for the star icon.
         */
        fun setFavorited(id: Int)
    }

    interface CampingItem : BaseItem {
        /**
         * This overload takes a placeholder drawable and is used when no photo URL exists.
         */
        fun setPhoto(id: Int)
        fun setPhoto(url: String?)
        fun setTitle(title: String?)
        fun setLocation(location: String?)
        fun setDescription(description: String?)
    }

    interface ArticleItem : BaseItem {
        fun setCategory(type: String?)
        fun setCategoryTextColor(colorId: Int)
        fun setPhoto(url: String?)
        fun setBottomGradient(gradientId: Int)
        fun setTitle(title: String?)
        fun hideSubtitleAndTimestamp()
    }

    interface RouteItem : BaseItem {
        /**
         * The URL is built by the formatter from the route, and the drawable overload is used for
         * routes without waypoints.
         */
        fun setPhoto(url: GlideUrl?)
        fun setPhoto(id: Int)
        fun setTitle(title: String?)
        fun hideHeader()
        fun setDetails(distance: String, days: String, waypoints: String)
        fun hideAuthor()
        fun hideDivider()
        fun hideDescription()
        fun showFeaturedLabel(show: Boolean)
    }
}
