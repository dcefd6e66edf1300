/*
 * A popup editor that edits another EditText's text in its own field. newInstance makes the
 * target's gaining of focus call onOpen, which copies the target's text in, shows the view and
 * focuses the popup field after a delay. Done passes the typed text to the injected presenter,
 * which writes it back into the target, then hides the keyboard, hides the view 200 ms later and
 * notifies the optional confirm listener; cancel and taps on the blur view only hide. A
 * newInstance overload must run before the target gains focus, since onOpen reads the lateinit
 * target.
 */
package com.welsalor.freeontour.main.input

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.welsalor.freeontour.R
import com.welsalor.freeontour.views.TextViewCompat
import org.koin.android.ext.android.inject

class PopupEditTextFragment : Fragment(), PopupEditTextMvp.View {

    val presenter: PopupEditTextMvp.Presenter by inject()
    lateinit var target: EditText

    private var confirmListener: PopupEditTextMvp.ConfirmListener? = null

    companion object {
        val TAG = "popupFragment"
    }

    /**
     * Only this overload sets the confirm listener; after the single-argument overload alone it
     * stays null and done notifies no one.
     */
    fun newInstance(target: EditText, confirmListener: PopupEditTextMvp.ConfirmListener): PopupEditTextFragment {
        this.confirmListener = confirmListener

        return newInstance(target)
    }

    // Binds this popup to the given field; focusing the field opens the popup.
    fun newInstance(target: EditText): PopupEditTextFragment {
        // The presenter needs this target before onEdit, or its lateinit field is unset.
        presenter.setTarget(target)
        // Replaces any focus listener already on the target; losing focus does nothing.
        target.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onOpen()
            }
        }

        this.target = target
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_popup_edit_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.popup_edit_text_done).setOnClickListener { onEditDoneClick() }
        requireView().findViewById<View>(R.id.popup_edit_text_cancel).setOnClickListener { onEditCancelClick() }
        // A tap on the blurred backdrop counts as cancel.
        requireView().findViewById<View>(R.id.blur).setOnClickListener { onEditCancelClick() }
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // With no arguments all three texts are null, so the title, hint and button are left
        // blank.
        val bundlePopupTitle = arguments?.getString("bundle_popup_title")
        val bundlePopupHint = arguments?.getString("bundle_popup_hint")
        val bundlePopupConfirm = arguments?.getString("bundle_popup_confirm")

        requireView().findViewById<TextViewCompat>(R.id.popup_edit_text_title).text = bundlePopupTitle
        requireView().findViewById<EditText>(R.id.popup_edit_text).hint = bundlePopupHint
        requireView().findViewById<Button>(R.id.popup_edit_text_done).text = bundlePopupConfirm
    }

    override fun onEditDoneClick() {
        presenter.onEdit(requireView().findViewById<EditText>(R.id.popup_edit_text).text.toString())
        hideKeyboard()
        // The 200 ms delay lets the keyboard close before the view goes; view?. skips hiding if
        // the view is gone by then.
        Handler().postDelayed({ view?.visibility = View.GONE }, 200)

        // Runs at once, before the delayed hide, after the target already holds the new text.
        confirmListener?.onConfirm()
    }

    override fun onEditCancelClick() {
        hideKeyboard()

        Handler().postDelayed({ view?.visibility = View.GONE }, 200)
    }

    override fun onOpen() {
        view?.visibility = View.VISIBLE
        // The target's current text is copied in each time, so edits dropped by cancel do not
        // persist.
        requireView().findViewById<EditText>(R.id.popup_edit_text).setText(target.text)
        // Puts the cursor at the end, e.g. after 5 characters for "Hello".
        requireView().findViewById<EditText>(R.id.popup_edit_text).setSelection(requireView().findViewById<EditText>(R.id.popup_edit_text).text.length)
        showKeyboard()
    }

    private fun showKeyboard() {
        // Only asks for focus on the popup field after 200 ms; whether the keyboard opens depends
        // on that focus.
        Handler().postDelayed({
            requireView().findViewById<EditText>(R.id.popup_edit_text).requestFocus()
        }, 200)
    }

    private fun hideKeyboard() {
        // Hides the keyboard attached to the popup field's window.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.popup_edit_text).windowToken, 0)
    }
}
