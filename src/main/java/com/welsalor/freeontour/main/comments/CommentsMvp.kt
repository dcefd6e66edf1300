/*
 * Sets out the contract between the comments presenter, the fragment that shows them, and each
 * comment row. The presenter is also the list's infinite adapter presenter, so it binds rows
 * through Item and a load-more row. The View methods are the callbacks the presenter uses to
 * refresh rows, counts, focus and dialogs.
 */
package com.welsalor.freeontour.main.comments

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseInfiniteAdapterPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.BaseViewHolder
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface CommentsMvp {

    interface Presenter : BaseNetworkPresenter<View>, BaseInfiniteAdapterPresenter<Item, BaseViewHolder>,
            OnboardingCarousel, Authorisation {
        fun onCommentChanged(value: String)
        /**
         * Actions that return a Job launch coroutine work, which callers may keep or cancel.
         */
        fun addComment(): Job
        fun onRemoveComment(position: Int)
        /**
         * Takes no position, so the row chosen in onRemoveComment must still be known to the
         * presenter when the dialog's confirm button calls this.
         */
        fun onRemoveCommentConfirm(): Job
        fun onLikeComment(position: Int): Job
        fun onReplyComment(position: Int)

        /**
         * Adds nothing of its own and passes the call to the default from
         * BaseInfiniteAdapterPresenter.
         */
        override fun onBindLoadMoreItem(presenterView: BaseViewHolder, position: Int) {
            super.onBindLoadMoreItem(presenterView, position)
        }
    }

    interface Item {
        fun setAuthor(displayName: String?, url: String?)
        fun setDate(date: String)
        fun setContent(content: String)
        fun setLikedComment(liked: Boolean)
        fun setSubComment(isSubcomment: Boolean)
        fun showLikeComment(show: Boolean)
        fun showDeleteComment(show: Boolean)
        fun enableDeleteLikeReplyIfAuthorised()
    }

    /**
     * The getters return the fragment's arguments, which identify the item the comments belong to.
     */
    interface View : BaseNetworkView, Progressable, OnboardingCarousel {
        fun getCommentableType(): String?
        fun getCommentableId(): Long
        fun getCommentsCount(): Long
        fun getCommentId(): Long
        fun getShareToken(): String?
        fun setNestedScrollEnabled(enabled: Boolean)
        fun setCommentCount(text: String)
        fun notifyDataSetChanged()
        fun notifyItemRemoved(position: Int)
        fun notifyItemChanged(position: Int)
        fun promptCommentDelete()
        fun clearCommentAndHideKeyboard()
        fun notifyCommentCountChanged(type: String?, id: Long, count: Int)
        fun scrollToTop()
        fun scrollToReply()
        fun enablePlacingCommentsIfAuthorised()
        fun showLoading()
    }
}
