/*
 * Shows the comments of one item as a list with an input field and acts as the passive view of an
 * injected presenter. onCreateView picks a layout from the item type, and onViewCreated wires the
 * list, field and send button to the presenter before attaching it. The presenter reads the type,
 * id, count, comment id and share token back from the fragment arguments through the getters.
 * Signed-out users get register and login buttons in place of the input. Signed-in users get a
 * popup editor handed to the parent fragment, and confirming it presses the send button.
 */
package com.welsalor.freeontour.main.comments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.hideKeyboard
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.main.input.PopupEditTextFragment
import com.welsalor.freeontour.main.input.PopupEditTextMvp
import com.welsalor.freeontour.onboarding.OnboardingActivity
import com.welsalor.freeontour.onboarding.register.RegisterActivity
import com.welsalor.freeontour.unauthorised.CarouselActivity
import kotlinx.android.synthetic.main.fragment_comments.view.*
import org.koin.android.ext.android.inject

class CommentsFragment : BaseNetworkFragment(), CommentsMvp.View, PopupEditTextMvp.ConfirmListener {

    override val presenter: CommentsMvp.Presenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Articles use the compact layout, everything else the full-screen one
        val layoutRes = if (getCommentableType() == "Article") R.layout.fragment_comments else R.layout.fragment_comments_full
        return inflater.inflate(layoutRes, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().recycler_comments.layoutManager = LinearLayoutManager(context)

        // The adapter is given the presenter itself, so rows are counted and bound through the
        // presenter's adapter methods.
        requireView().recycler_comments.adapter = CommentsAdapter(presenter)

        requireView().edit_comment.afterTextChanged { presenter.onCommentChanged(it) }

        requireView().image_comment_send.setOnClickListener { presenter.addComment() }

        // Runs before onAttach, so the input and send button are already hidden for signed-out
        // users when the presenter first works with the view.
        enableViewIfUnauthorised()

        presenter.onAttach(this)

        // Runs after onAttach, so the popup editor is set up only once the presenter has this
        // view.
        enablePlacingCommentsIfAuthorised()
    }

    /**
     * Does nothing for signed-in users. Otherwise it shows a panel with register and login buttons
     * and removes the input field and the send button from the layout.
     */
    private fun enableViewIfUnauthorised() {
        if (presenter.isAuthorised()) return

        requireView().view_unauthorised.visibility = View.VISIBLE

        requireView().button_register.setOnClickListener { startActivity(Intent(context, RegisterActivity::class.java)) }

        requireView().button_login.setOnClickListener { startActivity(Intent(context, OnboardingActivity::class.java)) }

        requireView().text_input_comment.visibility = View.GONE

        requireView().image_comment_send.visibility = View.GONE

    }

    /**
     * A confirm in the popup editor goes through the send button's click listener, so it reaches
     * presenter.addComment() exactly as a tap would.
     */
    override fun onConfirm() {
        requireView().image_comment_send.performClick()
    }

    override fun exit() {
        view?.show(false)
    }

    override fun showProgress(show: Boolean) {
        requireView().progress?.show(show)
    }

    /**
     * The keys "bundle_type", "bundle_id" and "bundle_count" are the same ones
     * notifyCommentCountChanged writes into its broadcast.
     */
    override fun getCommentableType(): String? = arguments?.getString("bundle_type")

    override fun getCommentableId(): Long = arguments?.getLong("bundle_id") ?: 0L

    override fun getCommentsCount(): Long = arguments?.getLong("bundle_count") ?: 0L

    /**
     * Falls back to -1 when there are no arguments, while the id and count fall back to 0.
     */
    override fun getCommentId(): Long = arguments?.getLong("bundle_comment_id") ?: -1L

    override fun getShareToken(): String? = arguments?.getString("bundle_route_share_token")

    override fun setNestedScrollEnabled(enabled: Boolean) {
        requireView().recycler_comments?.isNestedScrollingEnabled = enabled
    }

    override fun setCommentCount(text: String) {
        requireView().text_comments_count?.text = text
    }

    override fun notifyDataSetChanged() {
        requireView().recycler_comments?.adapter?.notifyDataSetChanged()
    }

    override fun notifyItemRemoved(position: Int) {
        requireView().recycler_comments?.adapter?.notifyItemRemoved(position)
    }

    override fun notifyItemChanged(position: Int) {
        requireView().recycler_comments?.maybeNotifyItemChanged(position)
    }

    /**
     * Shows nothing when the fragment has no context. Cancel only closes the dialog, and confirm
     * calls the presenter's removal, which takes no position.
     */
    override fun promptCommentDelete() {
        context?.let {
            AlertDialog.Builder(it)
                    .setTitle(R.string.title_delete_comment)
                    .setMessage(R.string.message_delete_comment)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_confirm) { _, _ -> presenter.onRemoveCommentConfirm() }
                    .show()
        }
    }

    /**
     * The text is cleared and focus dropped before the keyboard is hidden from the same field.
     */
    override fun clearCommentAndHideKeyboard() {
        requireView().edit_comment?.setText(null)
        requireView().edit_comment?.clearFocus()
        requireView().edit_comment?.hideKeyboard()
    }

    /**
     * Sends the new count under "action_comment_added" with the type and id, so receivers can tell
     * which item changed.
     */
    override fun notifyCommentCountChanged(type: String?, id: Long, count: Int) {
        context?.broadcast("action_comment_added") {
            putExtra("bundle_type", type)
            putExtra("bundle_id", id)
            putExtra("bundle_count", count)
        }
    }

    override fun scrollToTop() {
        requireView().recycler_comments?.smoothScrollToPosition(0)
    }

    override fun scrollToReply() {
        requireView().edit_comment?.requestFocus()
        val imm: InputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED opens the keyboard even though the focus came from code rather than a tap.
        imm.showSoftInput(requireView().edit_comment, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Signed-out users can no longer focus the field by touch, and a tap opens the onboarding
     * carousel. Signed-in users get a popup editor bound to the field with this fragment as its
     * confirm listener. The parent fragment must implement PopupEditTextMvp.PopupEditText, or the
     * cast throws.
     */
    override fun enablePlacingCommentsIfAuthorised() {
        if (!presenter.isAuthorised()) {
            requireView().edit_comment.run {
                isFocusableInTouchMode = false
                setOnClickListener { showOnboardingCarousel() }
            }
            return
        }
        val popupEditText = PopupEditTextFragment().newInstance(requireView().edit_comment, this)
        (parentFragment as PopupEditTextMvp.PopupEditText).onPopupAttach(popupEditText)
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(context, CarouselActivity::class.java))
    }

    /**
     * Swaps the load-more label for its spinner.
     */
    override fun showLoading() {
        requireView().text_load_more?.show(false)
        requireView().progress_load_more?.show(true)
    }
}
