/*
 * EditText helpers: one passes the full text to a callback after every edit, and the other runs an
 * action when the keyboard sends Done or Send.
 */
package com.welsalor.freeontour.extensions

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText

inline fun EditText.afterTextChanged(crossinline action: (text: String) -> Unit) {
    // Each call adds one more watcher, so repeated calls stack callbacks.
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            action(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })
}

inline fun EditText.onEditorDone(crossinline action: () -> Unit) {
    // This replaces any earlier editor action listener instead of adding to it.
    this.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_SEND
        ) {
            action()
            // Returning true consumes the key. Other actions return false, so the default handling
            // still runs.
            return@setOnEditorActionListener true
        }

        return@setOnEditorActionListener false
    }
}
