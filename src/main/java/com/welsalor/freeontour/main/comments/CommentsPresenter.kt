/*
 * Shows a paged list of comments for one commentable item. Comments are loaded through ApiManager,
 * and each top-level comment's nested replies are flattened into the single list that backs the
 * view's rows. onAttach reads the target's type, id, comment count and optional comment id from
 * the view, then starts the first forced load. Later pages load through onLoadMore when the
 * load-more row is clicked. Like, delete and post actions run as coroutines on the main dispatcher
 * under one Job, which onDetach cancels. The shared data list and count field change through these
 * actions and must stay in step with the adapter notifications sent to the view.
 */
package com.welsalor.freeontour.main.comments

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.base.BaseViewHolder
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiComment
import com.welsalor.freeontour.network.model.ApiComments
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.views.TextViewCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CommentsPresenter(
    private val preferences: Preferences,
    private val api: ApiManager,
    private val context: Context,
    private val formatter: Formatter
) : AbsBaseNetworkPresenter<CommentsMvp.View>(), CommentsMvp.Presenter {

    /**
     * Parent of every coroutine launched here, so cancelling it in onDetach stops pending loads,
     * likes, deletes and posts together.
     */
    private val job = Job()

    private var type: String? = null
    private var commentableId: Long = 0L
    /**
     * Set by onRemoveComment and read by onRemoveCommentConfirm; -1 means no comment is picked,
     * and the confirm step ignores any index outside data.
     */
    private var commentPosition: Int = -1
    /**
     * A value of -1 means a new top-level comment. Any other id sends addComment to the reply
     * overload, and the field is reset only after a successful post.
     */
    private var replyId: Long = -1L
    private var count: Int = 0
    private var comment = ""

    /**
     * A positive value makes the next load scroll to the reply area once, because loadData resets
     * it to -1 after every load.
     */
    private var commentId = -1L

    /**
     * Holds each top-level comment directly followed by its replies, so an adapter position is
     * also an index into this list.
     */
    private var data: ArrayList<ApiComment> = arrayListOf()

    override fun onAttach(view: CommentsMvp.View) {
        super.onAttach(view)
        type = view.getCommentableType()
        commentableId = view.getCommentableId()
        count = view.getCommentsCount().toInt()
        commentId = view.getCommentId()

        // A null or empty type, or a negative id, closes the view without loading, but the scroll
        // setting and count text below are still applied.
        if (type.isNullOrEmpty() || commentableId < 0) {
            view.exit()
        } else {
            GlobalScope.launch(Dispatchers.Main + job) {
                loadData(true)
            }
        }

        // Nested scrolling is turned off only when the type is exactly "Article".
        view.setNestedScrollEnabled(type != "Article")

        val message = context.resources.getQuantityString(R.plurals.comments, count, count)
        view.setCommentCount(message)
    }

    override fun onLoadMore() {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData(false)
        }
    }

    override fun hasMoreToLoad(): Boolean {
        // Paging state is keyed by the ApiComments class name plus the type, so each commentable
        // type pages separately.
        return api.hasMoreToLoad(ApiComments::class.java.simpleName + type)
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onBindItem(presenterView: CommentsMvp.Item, position: Int) {
        if (position >= data.size) return

        val item = data[position]
        presenterView.setAuthor(item.user?.displayName, item.user?.photo?.urls?.thumb)

        val relativeTime = item.createdAtFriendly ?: formatter.getRelativeDate(item.createdAt)
        presenterView.setDate(relativeTime)
        presenterView.setContent(item.content)
        presenterView.showDeleteComment(item.owner)
        presenterView.showLikeComment(!item.owner)
        presenterView.setLikedComment(item.liked)
        presenterView.setSubComment(item.parentId != -1L)
    }

    override fun onBindLoadMoreItem(presenterView: BaseViewHolder, position: Int) {
        val itemView: View = presenterView.itemView

        itemView.findViewById<ProgressBar>(R.id.progress_load_more)?.show(isLoading)
        itemView.findViewById<TextViewCompat>(R.id.text_load_more)?.show(!isLoading)
    }

    override fun onGetItemCount(): Int {
        // Example: 10 loaded comments with more pages left gives 11 rows. The extra load-more row
        // appears only once at least one comment is loaded.
        return data.size + if (hasMoreToLoad() && data.size > 0) 1 else 0
    }

    override fun onGetItemId(position: Int): Long {
        return 0L
    }

    // 1 is the load-more row, 2 a comment row
    override fun onGetItemType(position: Int): Int {
        // With 10 comments and more to load, position 10 is the load-more row (type 1) and
        // positions 0 to 9 are comments (type 2).
        return if (hasMoreToLoad() && position >= data.size) {
            1
        } else {
            2
        }
    }

    override fun onItemClick(position: Int, itemType: Int) {
        when (itemType) {
            1 -> {
                view?.showLoading()
                onLoadMore()
            }
            else -> return
        }
    }

    /**
     * toggleLike updates the item, and only that row is redrawn afterwards.
     */
    override fun onLikeComment(position: Int) = GlobalScope.launch(Dispatchers.Main + job) {
        val item = data[position]

        log("Liking comment with id: ${item.id}")
        item.toggleLike(api)

        view?.notifyItemChanged(position)
    }

    override fun onReplyComment(position: Int) {
        replyId = data[position].id
        view?.scrollToReply()
    }

    override fun onRemoveComment(position: Int) {
        view?.promptCommentDelete()
        commentPosition = position
    }

    /**
     * The comment is removed and the count lowered before deleteComment is called, so the UI
     * changes at once. For example, a count of 5 shows 4 and listeners get 4 before the server
     * call is made.
     */
    override fun onRemoveCommentConfirm() = GlobalScope.launch(Dispatchers.Main + job) {
        if (commentPosition < 0 || commentPosition >= data.size) return@launch

        val item = data[commentPosition]
        log("Deleting comment with id: ${item.id}")

        data.remove(item)
        view?.notifyItemRemoved(commentPosition)

        count--
        val message = context.resources.getQuantityString(R.plurals.comments, count, count)
        view?.setCommentCount(message)

        view?.notifyCommentCountChanged(type, commentableId, count)

        api.deleteComment(item.id)
    }

    override fun onCommentChanged(value: String) {
        comment = value
    }

    override fun addComment() = GlobalScope.launch(Dispatchers.Main + job) {
        if (comment.isEmpty()) return@launch

        log("Posting comment with content: $comment")

        val content = comment
        view?.clearCommentAndHideKeyboard()
        view?.scrollToTop()

        view?.showProgress(true)
        val item = if (replyId != -1L) {
            api.postComment(type ?: "Article", commentableId, replyId, content, view?.getShareToken())
        } else {
            api.postComment(type ?: "Article", commentableId, content, view?.getShareToken())
        }
        view?.showProgress(false)

        // A null result from postComment stops here, with no reload, count change or replyId
        // reset, so a failed reply keeps its target.
        item ?: return@launch

        // Reloads from the first page so the new comment comes from the server's list instead of
        // being inserted locally.
        loadData(true)
        view?.notifyDataSetChanged()

        count++
        val message = context.resources.getQuantityString(R.plurals.comments, count, count)
        view?.setCommentCount(message)

        view?.notifyCommentCountChanged(type, commentableId, count)

        replyId = -1L
    }

    private suspend fun loadData(forceRefresh: Boolean) {
        showProgress(true)

        if (forceRefresh) {
            // A forced refresh swaps in a new empty list and notifies the view, so old rows
            // disappear before network results arrive.
            data = arrayListOf()
            view?.notifyDataSetChanged()
        }

        val items = loadFromNetwork(forceRefresh)
        log("${items.size} comments loaded from network")

        // Add items to collection
        items.filter { !data.contains(it) }
            .forEach {
                // Each new top-level comment is followed directly by its replies. A comment
                // already in data, judged by ApiComment equality, is skipped together with its
                // replies.
                data.add(it)

                if (it.comments?.isNotEmpty() == true) {
                    data.addAll(it.comments!!)
                }
            }

        // Scroll to the reply if a comment id was passed in
        if (commentId > 0) {
            view?.scrollToReply()
        }

        // Reset commentId
        commentId = -1L

        log("${items.size} comments loaded")

        showProgress(false)
        view?.notifyDataSetChanged()
    }

    private suspend fun loadFromNetwork(forceRefresh: Boolean): List<ApiComment> {
        val response = api.getComments(type ?: "Article", commentableId, forceRefresh, view?.getShareToken())
        // A null response gives an empty list, so loadData adds no rows and only clears progress.
        return response?.comments.orEmpty()
    }

    override fun isAuthorised(): Boolean {
        // Counts as authorised whenever the access-token key exists in preferences, whatever its
        // value.
        return preferences.has("keyAccessToken")
    }

    override fun showOnboardingCarousel() {
        view?.showOnboardingCarousel()
    }
}
