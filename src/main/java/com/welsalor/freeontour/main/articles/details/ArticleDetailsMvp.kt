/*
 * Defines the contract between the article detail screen and its presenter. The presenter drives
 * the View through setters and reads the screen's arguments back through its getters.
 * Recommendations form a two-level list: one Item row per category, each holding inner cards typed
 * by the BaseSubItem family and bound through SubPresenter. Presenter extends SubPresenter, so a
 * single object serves the outer adapter and every inner adapter. The like, favorite and
 * comment-count handlers return coroutine Jobs for work that runs asynchronously.
 */
package com.welsalor.freeontour.main.articles.details

import android.net.Uri
import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BaseAdapterSubPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface ArticleDetailsMvp {

    /**
     * Because Presenter includes SubPresenter, ArticleRecommendationsAdapter can cast it and pass
     * it to the inner adapters, and Authorisation supplies the isAuthorised check used by the
     * fragment's like and favorite buttons.
     */
    interface Presenter : BaseNetworkPresenter<View>,
            BaseAdapterPresenter<Item>, SubPresenter, Authorisation {

        /**
         * This and getScreenWidth are read when each outer row's holder is created, to choose
         * between a horizontal list and ArticleCategoryLayoutManager.
         */
        fun isTablet(): Boolean

        fun getScreenWidth(): Int

        fun onShare()

        fun onComment()

        /**
         * The fragment's WebViewClient routes every link tap here and always blocks the WebView's
         * own navigation.
         */
        fun onOpenWebViewUrl(url: Uri?)

        fun onTag(tag: String)

        /**
         * Called from the content WebView's onPageFinished.
         */
        fun onContentLoaded()

        fun onFavoriteToggle(): Job

        fun onLikeToggle(): Job

        /**
         * The parameters are nullable because the fragment's broadcast receiver forwards nulls
         * when the broadcast intent is null.
         */
        fun onCommentCountChanged(
            type: String?,
            id: Long?,
            count: Int?): Job
    }

    interface View :
            BaseNetworkView,
            Progressable,
            OnboardingCarousel {

        fun getArticleId(): Long

        fun getArticleSlug(): String

        fun getCategoryBackground(): Int

        fun getCommentId(): Long

        fun setCategory(category: String?)

        /**
         * This is a resource id that the fragment loads as a drawable.
         */
        fun setCategoryBackground(backroundId: Int)

        fun setPhoto(url: String?)

        fun setTitle(title: String?)

        fun setAuthor(displayName: String?, url: String?)

        fun setDate(date: String)

        fun setLiked(
            count: String,
            drawableId: Int
        )

        fun setFavorited(drawableId: Int)

        fun setTag(tag: String)

        fun setContent(content: String)

        fun collapseToolbar()

        fun clearTags()

        fun notifyArticleChanged(articleId: Long)

        /**
         * parentPosition selects the category row in the outer list, and childPosition selects the
         * card inside that row's inner list.
         */
        fun notifyRecommendedItemChanged(
            parentPosition: Int,
            childPosition: Int
        )

        fun shareArticle(url: String)

        fun openUrl(url: String)

        fun openArticle(slug: String?)

        fun performSearch(tag: String)

        fun setClickListeners()

        fun setRecommended()

        fun showRecommendedCamping(id: Long)

        fun showRecommendedPitch(id: Long)

        fun showRecommendedRoute(id: Long)

        fun showRecommendedPartner(
            id: Long,
            online: Boolean
        )

        /**
         * categoryBackground is passed as an extra to the new ArticleDetailsActivity, which hands
         * it to its fragment.
         */
        fun showRecommendedArticle(
            id: Long,
            categoryBackground: Int
        )

        fun setCommentCount(count: String)

        /**
         * The fragment passes these to a CommentsFragment together with the type "Article" and the
         * comment id from its own arguments.
         */
        fun showComments(
            articleId: Long,
            commentCount: Long
        )

        fun scrollToComments()
    }

    /**
     * One row per recommendation category, and setAdapter gives the category to that row's inner
     * adapter.
     */
    interface Item {
        fun setTitle(title: String?)

        fun setAdapter(category: String)
    }

    /**
     * Like and favorite actions are addressed by category plus position, because each category has
     * its own inner list.
     */
    interface SubPresenter : BaseAdapterSubPresenter<BaseSubItem>,
            OnboardingCarousel {
        fun onLikeToggle(
            category: String,
            position: Int
        ): Job

        fun onFavoriteToggle(
            category: String,
            position: Int
        ): Job

        fun isAuthorisedToLikeAndFavorite(): Boolean
    }


    /**
     * Setters shared by every inner recommendation card, and setup receives a width in pixels used
     * to size the card.
     */
    interface BaseSubItem {
        fun setup(width: Int)

        fun setPhoto(url: String?)

        fun setTitle(title: String?)

        fun setLiked(
            count: String,
            id: Int
        )

        fun setFavorited(id: Int)
    }

    interface SubItemArticle : BaseSubItem {
        fun setCategory(type: String?)

        fun setCategoryTextColor(colorId: Int)

        fun setBottomGradient(gradientId: Int)

        fun setTimestamp(date: String)
    }

    interface SubItemCamping : BaseSubItem {
        fun setLocation(location: String?)

        fun setStars(count: Float)

        fun setDescription(description: String?)
    }

    interface SubItemRoute : BaseSubItem {
        /**
         * This overloads the inherited String version so that a route photo can be loaded from a
         * GlideUrl.
         */
        fun setPhoto(url: GlideUrl?)

        fun setAuthor(
            name: String?,
            url: String?)

        fun setDate(date: String?)

        fun showAuthor(show: Boolean)

        fun setDescription(description: String?)

        fun setDetails(
            distance: Double?,
            days: String,
            waypointCount: String)

        fun showTranslatedLabel(show: Boolean)

        fun showFeaturedLabel(show: Boolean)
    }

    interface SubItemPartner : BaseSubItem {
        fun setDiscount(discount: String?)

        fun setDiscountDescription(discountDescription: String?)

        fun setLogo(logo: String?)
    }
}
