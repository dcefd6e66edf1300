/*
 * Defines the contract for the articles screen. View covers what the screen shows and opens, and
 * Presenter adds refresh, navigation and analytics calls. SubPresenter is what the nested row
 * adapters talk to, keyed by a category string. Presenter extends SubPresenter, so one presenter
 * object can serve both the screen and every nested adapter. Holders implement Category, Article
 * or Route and are filled in by the presenter.
 */
package com.welsalor.freeontour.main.articles

import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseAdapterSubPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface ArticlesMvp {

    interface View : Progressable,
                     BaseNetworkView,
                     OnboardingCarousel {

        fun viewMyRoutes()

        fun viewAllRoutes()

        fun addRoute()

        fun viewCategory(category: String,
                         section: String,
                         title: String)

        fun showDetails(id: Long, categoryBackground: Int)

        fun openRoute(id: Long)

        fun performSearch()

        fun notifyDataSetChanged()

        /**
         * The parent position and the category together identify which nested list changed.
         */
        fun notifyItemChanged(parentPosition: Int, category: String)

        fun enableRouteButtonsIfAuthorised()

        fun showEmptyView(showView: Boolean)
    }

    interface Presenter : BaseNetworkPresenter<View>,
                          SubPresenter,
                          Authorisation {
        fun isTablet(): Boolean

        fun getScreenWidth(): Int

        fun refreshData()

        fun onAllTipsClick()

        fun onAllAdventuresClick()

        fun onQuerySubmit()

        fun logCreateRoute()

        fun logMyRoutes()

        fun logExperience(articleId: Long, position: Int)

        fun logExperiencesCategoryView(categoryId: Long)

        fun logTip(articleId: Long, position: Int)

        fun logTipsCategoryView(categoryId: Long)

        fun logAllRoutes()

        fun logAllTips()

        fun logAllExperiences()

        fun logRoute(routeId: Long)

        /**
         * Takes a nullable article id and returns the launched Job.
         */
        fun updateArticle(articleId: Long?): Job
    }

    interface SubPresenter : BaseAdapterSubPresenter<Category>,
                             OnboardingCarousel {

        /**
         * The position is the row's place within that category's list; the adapters call this only
         * after isAuthorisedToLikeAndFavorite returns true.
         */
        fun onLikeToggle(category: String, position: Int): Job

        fun onFavoriteToggle(category: String, position: Int): Job

        fun onRouteLikeToggle(position: Int): Job

        fun onRouteFavoriteToggle(position: Int): Job

        /**
         * When this is false, the adapters show the onboarding carousel instead of toggling.
         */
        fun isAuthorisedToLikeAndFavorite(): Boolean
    }

    /**
     * The minimal row contract, which the category tiles implement.
     */
    interface Category {

        fun setPhoto(url: String?)

        fun setTitle(title: String?)
    }

    interface Article: Category {

        fun setCategoryTextColor(colorId: Int)

        fun setCategory(type: String?)

        fun setSubtitle(subtitle: String?)

        fun setLiked(count: String,
                     id: Int)

        fun setFavorited(id: Int)

        fun setTimestamp(date: String)

        fun setBottomGradient(gradientId: Int)
    }

    /**
     * Route rows have two photo overloads: one takes a drawable resource id, the other a GlideUrl
     * plus a fallback URL string.
     */
    interface Route : Category {

        fun setDate(date: String?)

        fun setDescription(description: String?)

        fun setLiked(count: String, id: Int)

        fun setFavorited(id: Int)

        /**
         * Distance can be null, while days and waypoint count arrive already formatted as strings.
         */
        fun setDetails(distance: Double?, days: String, waypointCount: String)

        fun setPhoto(id: Int)

        fun setPhoto(url: GlideUrl?, fallbackUrl: String?)

        fun showAuthor(show: Boolean)

        fun setAuthor(name: String?, url: String?)

        fun showFeaturedLabel(show: Boolean)

        fun showTranslatedLabel(show: Boolean)

        fun hideHeader()

        fun hideDivider()
    }

    /**
     * Values used as the category string that selects a section's list in the sub-presenter calls.
     */
    companion object {
        const val ADVENTURES = "ADVENTURES"
        const val ROUTES = "ROUTES"
        const val TIPS = "TIPS"

        const val ADVENTURES_CATEGORIES = "ADVENTURES_CATEGORIES"
        const val TIPS_CATEGORIES = "TIPS_CATEGORIES"
    }
}
