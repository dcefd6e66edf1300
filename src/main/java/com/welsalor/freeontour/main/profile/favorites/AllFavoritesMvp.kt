/*
 * Defines the contracts between the favorites screen, its presenter and the list rows. The
 * presenter is both a BasePresenter for the screen and a BaseAdapterPresenter over BaseItem rows,
 * so one object serves the fragment and the adapter. BaseItem carries the like and favorite
 * setters that every row shares. The presenter casts it to ArticleItem, CampingItem or RouteItem
 * according to the class of the item at that position. Presenter actions return coroutine Jobs.
 */
package com.welsalor.freeontour.main.profile.favorites

import androidx.annotation.DrawableRes
import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import kotlinx.coroutines.Job

interface AllFavoritesMvp {

    interface View : BaseView {

        /**
         * The returned string is compared against localized tab titles to choose which favorites
         * to load.
         */
        fun getType(): String?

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


    interface Presenter : BasePresenter<AllFavoritesMvp.View>,
            BaseAdapterPresenter<AllFavoritesMvp.BaseItem> {

        /**
         * Starting a load cancels the previous load's Job, so only the latest request fills the
         * list.
         */
        fun loadData(type: String?): Job

        fun onLikeToggle(position: Int): Job

        fun onFavoriteToggle(position: Int): Job

        fun updateArticle(id: Long?): Job

        fun updateCamping(id: Long?): Job

        fun updatePitch(id: Long?): Job

        fun updateRoute(id: Long?): Job

    }


    interface BaseItem {

        fun setup(width: Int)

        /**
         * count is the like count as text, and id is the drawable resource for the heart icon,
         * chosen from the liked state.
         */
        fun setLiked(count: String, id: Int)

        /**
         * id is the drawable resource for the star icon, chosen from the favorited state.
         */
        fun setFavorited(id: Int)

    }


    interface ArticleItem : BaseItem {

        fun setPhoto(url: String?)

        fun setCategory(type: String?)

        fun setTimestamp(date: String)

        fun setTitle(title: String?)

        fun setSubtitle(subtitle: String?)

        fun setBottomGradient(gradientId: Int)

        fun setCategoryTextColor(colorId: Int)

    }


    /**
     * Used for both campings and pitches.
     */
    interface CampingItem : BaseItem {

        fun setPhoto(url: String?)

        /**
         * Receives the placeholder drawable when the item has no photo.
         */
        fun setPhoto(@DrawableRes id: Int)

        fun setLocation(location: String?)

        fun setTitle(title: String?)

        fun setStars(count: Float)

        fun setDescription(description: String?)

    }


    interface RouteItem : BaseItem {

        fun setPhoto(@DrawableRes id: Int)

        /**
         * Receives the route image URL built by the formatter.
         */
        fun setPhoto(url: GlideUrl?)

        fun setDate(date: String?)

        fun setAuthor(name: String?, url: String?)

        fun setTitle(title: String?)

        fun setDescription(description: String?)

        fun setDetails(distance: String, days: String, waypoints: String)

        fun showFeaturedLabel(show: Boolean)

        fun showAuthor(show: Boolean)

        fun hideDivider()

        fun hideAuthor()

        fun hideHeader()

    }

}
