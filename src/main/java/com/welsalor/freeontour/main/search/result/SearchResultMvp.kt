/*
 * Defines the contract between the search result screen and its presenter, plus the row interfaces
 * the presenter fills in. SearchResultFragment implements View: it forwards scrolling, broadcasts
 * and clicks to the Presenter and receives notify, visibility and navigation calls back. The
 * Presenter also serves the adapter over BaseItem rows, and every row type extends BaseItem, so
 * likes, favorites and width setup work the same for article, camping and route rows.
 */
package com.welsalor.freeontour.main.search.result

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.network.pagination.Paginate
import com.welsalor.freeontour.utils.Progressable

import kotlinx.coroutines.Job

interface SearchResultMvp {

    interface View : BaseView, Progressable, OnboardingCarousel {
        fun hasSearch(): Boolean
        val slug: String
        fun setupSearchSuggestions()
        fun notifyDataSetChanged()
        fun notifyItemChanged(position: Int)
        fun broadcastItemChanged(articleId: Long)
        fun showEmptyView(show: Boolean)
        fun hideRecommendedSearches()
        fun showRecommendedSearches()
        fun showArticleDetails(id: Long, categoryBackground: Int)
        fun showDetails(id: Long, itemType: Int)
        fun setSearchResultCount(slug: String, count: Int)
    }

    interface Presenter : BasePresenter<View>, BaseAdapterPresenter<BaseItem>, Paginate.Presenter,
        OnboardingCarousel, Authorisation {

        /**
         * These actions return the launched coroutine Job, so callers can cancel the work or wait
         * for it.
         */
        fun onLikeToggle(position: Int): Job
        fun onFavoriteToggle(position: Int): Job
        fun searchItems(query: String?): Job
        fun updateItem(itemId: Long?): Job
        fun isTablet(): Boolean
    }


    interface ArticleItem : BaseItem {

        fun setPhoto(url: String?)
        fun setTitle(title: String?)
        fun setTimestamp(date: String)
        fun setCategory(type: String?)
        fun setCategoryTextColor(@ColorRes colorId: Int)
        fun setBottomGradient(@DrawableRes gradientId: Int)
        fun setSubtitle(subtitle: String?)
    }

    interface CampingItem : BaseItem {

        fun setTitle(title: String?)
        fun setDescription(description: String?)
        fun setLocation(location: String?)
        fun setPhoto(url: String?)
        /**
         * The overloads take either a remote URL or a local drawable resource.
         */
        fun setPhoto(@DrawableRes id: Int)
        fun setStars(count: Float)
    }

    interface RouteItem : BaseItem {

        fun setTitle(title: String?)
        fun setDetails(distance: String, days: String, waypoints: String)
        fun setDate(date: String?)
        fun setAuthor(name: String?, url: String?)
        fun hideAuthor()
        fun setDescription(description: String?)
        fun setPhoto(id: Int)
        /**
         * GlideUrl lets the photo request carry headers along with the address, unlike the plain
         * resource id overload above.
         */
        fun setPhoto(url: GlideUrl?)
        fun showFeaturedLabel(show: Boolean)
        fun hideDivider()
        fun showAuthor(show: Boolean)
        fun hideHeader()
    }

    /**
     * Shared by all row types, so the adapter can set likes, favorites and size without knowing
     * the concrete row.
     */
    interface BaseItem {
        fun setFavorited(id: Int)
        fun setLiked(count: String, id: Int)
        fun setup(width: Int)
    }
}
